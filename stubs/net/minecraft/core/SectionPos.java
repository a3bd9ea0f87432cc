// Stand-in for the host class net.minecraft.core.SectionPos.
package net.minecraft.core;

public class SectionPos {
    public static int sectionToBlockCoord(int section) { return section << 4; }
}
