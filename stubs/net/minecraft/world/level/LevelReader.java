// Stand-in for the host class net.minecraft.world.level.LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    int getMinBuildHeight();
    int getHeight();
    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }
    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }
    /** No chunks in the stand-in: every column inside the world counts as loaded. */
    default boolean hasChunkAt(BlockPos pos) { return Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000; }
    default boolean hasChunkAt(int x, int z) { return hasChunkAt(new BlockPos(x, 0, z)); }
    default boolean hasChunksAt(BlockPos from, BlockPos to) { return hasChunkAt(from) && hasChunkAt(to); }
    default boolean hasChunksAt(int minX, int minZ, int maxX, int maxZ) { return hasChunkAt(minX, minZ) && hasChunkAt(maxX, maxZ); }
    default boolean hasChunksAt(int x1, int y1, int z1, int x2, int y2, int z2) { return hasChunksAt(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2)); }
    default boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunkAt(pos); }
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
}
