// Stand-in for the host class net.minecraft.world.entity.npc.VillagerData.
package net.minecraft.world.entity.npc;

public class VillagerData {
}
