// Stand-in for the host class net.minecraft.world.ContainerHelper.
package net.minecraft.world;

public class ContainerHelper {
}
