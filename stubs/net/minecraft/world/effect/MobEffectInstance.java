// Stand-in for the host class net.minecraft.world.effect.MobEffectInstance.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;

    /**
     * Ignores duration, amplifier; game keeps both.
     */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this.effect = effect; }
    public Holder<MobEffect> getEffect() { return effect; }
}
