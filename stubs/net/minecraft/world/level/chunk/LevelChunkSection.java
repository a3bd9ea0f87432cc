// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunkSection.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
