// Stand-in for the host class net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer.
package net.minecraft.client.renderer.entity.layers;

public class CrossedArmsItemLayer<T extends net.minecraft.world.entity.LivingEntity, M> extends net.minecraft.client.renderer.entity.layers.RenderLayer<T,M> {
}
