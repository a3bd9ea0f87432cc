// Stand-in for the host class net.minecraft.world.entity.ai.behavior.EntityTracker.
package net.minecraft.world.entity.ai.behavior;

public class EntityTracker implements net.minecraft.world.entity.ai.behavior.PositionTracker {
}
