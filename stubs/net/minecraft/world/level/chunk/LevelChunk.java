// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A 16x16 column view of the level. */
public class LevelChunk extends ChunkAccess {
    final Level level;
    final int x, z;

    public LevelChunk(Level level, int x, int z) { this.level = level; this.x = x; this.z = z; }
    /**
     * This stub builds a new filtered copy from the level on each call, while Minecraft returns
     * the chunk's own live map.
     */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntities())
            if (!be.isRemoved() && be.getBlockPos().getX() >> 4 == x && be.getBlockPos().getZ() >> 4 == z) out.put(be.getBlockPos(), be);
        return out;
    }
    public int getSectionsCount() { return level.getSectionsCount(); }
    public int getSectionIndex(int y) { return (y >> 4) - level.getMinSection(); }
    public int getSectionYFromSectionIndex(int index) { return index + level.getMinSection(); }
    public LevelChunkSection getSection(int index) { return new LevelChunkSection(this, index); }
}
