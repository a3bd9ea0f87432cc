// Stand-in for the host class net.minecraft.world.level.pathfinder.PathType.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED, OPEN, WALKABLE, TRAPDOOR, FENCE, WATER, DOOR_WOOD_CLOSED, DOOR_OPEN, LEAVES
}
