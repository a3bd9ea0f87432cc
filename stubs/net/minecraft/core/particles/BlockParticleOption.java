// Stand-in for the host class net.minecraft.core.particles.BlockParticleOption.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements net.minecraft.core.particles.ParticleOptions {
    /**
     * Both arguments are dropped; the game's option keeps the type and block state.
     */
    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {}
}
