// Stand-in for the host class net.minecraft.world.level.chunk.status.ChunkStatus.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
}
