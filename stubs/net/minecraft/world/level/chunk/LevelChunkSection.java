// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunkSection.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 view of the level. */
public class LevelChunkSection {
    private final LevelChunk chunk;
    private final int index;

    LevelChunkSection(LevelChunk chunk, int index) { this.chunk = chunk; this.index = index; }
    private int baseY() { return chunk.getSectionYFromSectionIndex(index) << 4; }
    public boolean hasOnlyAir() { return chunk.level.nonAirInSection(chunk.x, chunk.z, index) == 0; }
    public BlockState getBlockState(int x, int y, int z) { return chunk.level.getBlockState(new BlockPos((chunk.x << 4) + x, baseY() + y, (chunk.z << 4) + z)); }
    /**
     * This stub's answer is exact, while Minecraft checks the section's palette and can return
     * true for states no longer placed.
     */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        int min = baseY();
        for (var e : chunk.level.blocksInChunk(chunk.x, chunk.z).entrySet()) {
            int y = BlockPos.of(e.getKey()).getY();
            if (y >= min && y < min + 16 && predicate.test(e.getValue())) return true;
        }
        return false;
    }
}
