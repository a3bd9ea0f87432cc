// Stand-in for the host class net.minecraft.world.level.Level.
package net.minecraft.world.level;

public abstract class Level implements net.minecraft.world.level.BlockGetter {
}
