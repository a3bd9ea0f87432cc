// Stand-in for the host class net.minecraft.world.effect.MobEffect.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;

    /**
     * Ignores color, unlike the game.
     */
    public MobEffect(MobEffectCategory category, int color) { this.category = category; }
    public MobEffectCategory getCategory() { return category; }
}
