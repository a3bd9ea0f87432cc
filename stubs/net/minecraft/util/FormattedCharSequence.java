// Stand-in for the host class net.minecraft.util.FormattedCharSequence.
package net.minecraft.util;

/** Stand-in: a line of text ready to draw; getString() gives its characters. */
@FunctionalInterface
public interface FormattedCharSequence {
    String getString();
}
