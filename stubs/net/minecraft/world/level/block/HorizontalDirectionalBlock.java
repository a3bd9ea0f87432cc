// Stand-in for the host class net.minecraft.world.level.block.HorizontalDirectionalBlock.
package net.minecraft.world.level.block;

public abstract class HorizontalDirectionalBlock extends net.minecraft.world.level.block.Block {
}
