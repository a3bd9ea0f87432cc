// Stand-in for the host class net.minecraft.core.particles.ItemParticleOption.
package net.minecraft.core.particles;

public class ItemParticleOption implements net.minecraft.core.particles.ParticleOptions {
}
