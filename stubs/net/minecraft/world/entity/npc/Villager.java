// Stand-in for the host class net.minecraft.world.entity.npc.Villager.
package net.minecraft.world.entity.npc;

public class Villager extends net.minecraft.world.entity.npc.AbstractVillager {
}
