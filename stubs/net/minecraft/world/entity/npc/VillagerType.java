// Stand-in for the host class net.minecraft.world.entity.npc.VillagerType.
package net.minecraft.world.entity.npc;

public final class VillagerType {
    /**
     * Only PLAINS exists here, unregistered, unlike the public class's seven biome types.
     */
    public static final VillagerType PLAINS = new VillagerType("plains");
    private final String name;

    public VillagerType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
