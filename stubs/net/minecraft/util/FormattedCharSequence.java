// Stand-in for the host class net.minecraft.util.FormattedCharSequence.
package net.minecraft.util;

public interface FormattedCharSequence {
}
