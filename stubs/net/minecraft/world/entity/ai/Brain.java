// Stand-in for the host class net.minecraft.world.entity.ai.Brain.
package net.minecraft.world.entity.ai;

public class Brain<E extends net.minecraft.world.entity.LivingEntity> {
}
