// Stand-in for the host class net.minecraft.core.SectionPos.
package net.minecraft.core;

public class SectionPos {
}
