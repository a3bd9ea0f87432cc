// Stand-in for the host class net.minecraft.world.level.chunk.ChunkSource.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import org.jetbrains.annotations.Nullable;

/** Views over the level's block maps; every chunk counts as loaded. */
public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) { this.level = level; }
    @Nullable public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) { return new LevelChunk(level, x, z); }
    @Nullable public LevelChunk getChunkNow(int x, int z) { return new LevelChunk(level, x, z); }
}
