// Stand-in for the host class net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;

public class BabyEntitySpawnEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    private final Mob parentA;
    private final Mob parentB;
    private AgeableMob child;

    public BabyEntitySpawnEvent(Mob parentA, Mob parentB, AgeableMob child) {
        this.parentA = parentA;
        this.parentB = parentB;
        this.child = child;
    }

    public Mob getParentA() { return parentA; }

    public Mob getParentB() { return parentB; }

    /**
     * No setChild here, unlike NeoForge, which lets listeners replace the child.
     */
    public AgeableMob getChild() { return child; }
}
