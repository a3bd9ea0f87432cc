// Stand-in for the host class net.minecraft.world.level.pathfinder.PathfindingContext.
package net.minecraft.world.level.pathfinder;

public class PathfindingContext {
}
