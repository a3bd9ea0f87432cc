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
    /**
     * Only the two corner columns are checked here; Minecraft checks every chunk column in the
     * rectangle between them.
     */
    default boolean hasChunksAt(int minX, int minZ, int maxX, int maxZ) { return hasChunkAt(minX, minZ) && hasChunkAt(maxX, maxZ); }
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
}
