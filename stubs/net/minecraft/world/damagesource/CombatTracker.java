// Stand-in for the host class net.minecraft.world.damagesource.CombatTracker.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private DamageSource lastSource;

    public CombatTracker(LivingEntity mob) { this.mob = mob; }
    /**
     * Keeps only the latest source; the game records each hit.
     */
    public void recordDamage(DamageSource source, float amount) { lastSource = source; }
    public Component getDeathMessage() {
        return lastSource == null ? Component.translatableWithFallback("death.attack.generic", "%s died", mob.getDisplayName()) : lastSource.getLocalizedDeathMessage(mob);
    }
}
