// Stand-in for the host class net.minecraft.world.entity.animal.Sheep.
package net.minecraft.world.entity.animal;

public class Sheep extends net.minecraft.world.entity.animal.Animal {
}
