// Stand-in for the host class net.minecraft.world.Containers.
package net.minecraft.world;

public class Containers {
}
