// Stand-in for the host class net.minecraft.world.entity.ai.memory.WalkTarget.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.ai.behavior.PositionTracker;

public class WalkTarget {
    private final PositionTracker target;

    /**
     * Speed and close-enough distance are dropped here; Minecraft keeps both.
     */
    public WalkTarget(PositionTracker target, float speedModifier, int closeEnoughDist) { this.target = target; }
    public PositionTracker getTarget() { return target; }
}
