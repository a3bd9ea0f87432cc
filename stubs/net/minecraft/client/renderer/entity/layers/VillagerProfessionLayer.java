// Stand-in for the host class net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer.
package net.minecraft.client.renderer.entity.layers;

public class VillagerProfessionLayer<T extends net.minecraft.world.entity.LivingEntity, M> extends net.minecraft.client.renderer.entity.layers.RenderLayer<T,M> {
}
