// Stand-in for the host class net.minecraft.client.renderer.entity.VillagerRenderer.
package net.minecraft.client.renderer.entity;

public class VillagerRenderer extends net.minecraft.client.renderer.entity.MobRenderer<net.minecraft.world.entity.npc.Villager, net.minecraft.client.model.VillagerModel<net.minecraft.world.entity.npc.Villager>> {
}
