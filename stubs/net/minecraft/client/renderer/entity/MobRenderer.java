// Stand-in for the host class net.minecraft.client.renderer.entity.MobRenderer.
package net.minecraft.client.renderer.entity;

public abstract class MobRenderer<T extends net.minecraft.world.entity.Mob, M> extends net.minecraft.client.renderer.entity.LivingEntityRenderer<T,M> {
}
