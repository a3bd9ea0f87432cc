// Stand-in for the host class net.minecraft.world.level.block.BarrelBlock.
package net.minecraft.world.level.block;

public class BarrelBlock extends net.minecraft.world.level.block.BaseEntityBlock {
}
