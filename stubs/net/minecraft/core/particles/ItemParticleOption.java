// Stand-in for the host class net.minecraft.core.particles.ItemParticleOption.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements net.minecraft.core.particles.ParticleOptions {
    /**
     * Both arguments are dropped; the game's option keeps the type and item stack.
     */
    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) {}
}
