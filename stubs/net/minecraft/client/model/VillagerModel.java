// Stand-in for the host class net.minecraft.client.model.VillagerModel.
package net.minecraft.client.model;

public class VillagerModel<T extends net.minecraft.world.entity.Entity> {
}
