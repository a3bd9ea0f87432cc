// Stand-in for the host class net.neoforged.neoforge.common.util.TriState.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE;

    public boolean isTrue() { return this == TRUE; }

    public boolean isFalse() { return this == FALSE; }
}
