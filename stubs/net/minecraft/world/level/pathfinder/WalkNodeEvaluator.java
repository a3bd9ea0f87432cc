// Stand-in for the host class net.minecraft.world.level.pathfinder.WalkNodeEvaluator.
package net.minecraft.world.level.pathfinder;

public class WalkNodeEvaluator {
}
