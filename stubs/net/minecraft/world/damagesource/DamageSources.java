// Stand-in for the host class net.minecraft.world.damagesource.DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The common damage sources; their types are plain direct holders (ids generic / mob / player). */
public class DamageSources {
    private final Holder<DamageType> generic = Holder.direct(new DamageType("generic", 0.0F));
    private final Holder<DamageType> mob = Holder.direct(new DamageType("mob", 0.1F));
    private final Holder<DamageType> player = Holder.direct(new DamageType("player", 0.1F));

    public DamageSource generic() { return new DamageSource(generic); }
    public DamageSource mobAttack(LivingEntity attacker) { return new DamageSource(mob, attacker); }
    public DamageSource playerAttack(Player attacker) { return new DamageSource(player, attacker); }
}
