// Stand-in for the host class net.minecraft.world.MenuProvider.
package net.minecraft.world;

public interface MenuProvider {
}
