// Stand-in for the host class net.minecraft.world.entity.PathfinderMob.
package net.minecraft.world.entity;

public abstract class PathfinderMob extends net.minecraft.world.entity.Mob {
}
