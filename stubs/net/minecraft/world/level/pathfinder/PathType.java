// Stand-in for the host class net.minecraft.world.level.pathfinder.PathType.
package net.minecraft.world.level.pathfinder;

public enum PathType {
}
