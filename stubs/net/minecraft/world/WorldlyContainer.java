// Stand-in for the host class net.minecraft.world.WorldlyContainer.
package net.minecraft.world;

public interface WorldlyContainer extends net.minecraft.world.Container {
}
