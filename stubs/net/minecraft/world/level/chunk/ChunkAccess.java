// Stand-in for the host class net.minecraft.world.level.chunk.ChunkAccess.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
