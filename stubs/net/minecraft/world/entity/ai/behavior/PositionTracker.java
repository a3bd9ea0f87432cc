// Stand-in for the host class net.minecraft.world.entity.ai.behavior.PositionTracker.
package net.minecraft.world.entity.ai.behavior;

public interface PositionTracker {
}
