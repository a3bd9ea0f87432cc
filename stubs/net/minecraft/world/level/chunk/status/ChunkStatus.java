// Stand-in for the host class net.minecraft.world.level.chunk.status.ChunkStatus.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    /**
     * This stub has only FULL, while Minecraft defines every generation stage.
     */
    public static final ChunkStatus FULL = new ChunkStatus("full");
    private final String name;

    private ChunkStatus(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
