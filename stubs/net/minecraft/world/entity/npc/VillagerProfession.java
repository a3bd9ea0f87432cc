// Stand-in for the host class net.minecraft.world.entity.npc.VillagerProfession.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
}
