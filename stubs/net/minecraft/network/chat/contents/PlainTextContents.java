// Stand-in for the host class net.minecraft.network.chat.contents.PlainTextContents.
package net.minecraft.network.chat.contents;

public record PlainTextContents(String text) implements net.minecraft.network.chat.ComponentContents {
    public static final PlainTextContents EMPTY = new PlainTextContents("");
    @Override public String resolve() { return text; }
}
