// Stand-in for the host class net.minecraft.network.chat.ComponentContents.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** This part's own text (translated for translatable contents). */
    String resolve();
}
