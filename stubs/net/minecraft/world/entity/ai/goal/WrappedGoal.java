// Stand-in for the host class net.minecraft.world.entity.ai.goal.WrappedGoal.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends net.minecraft.world.entity.ai.goal.Goal {
}
