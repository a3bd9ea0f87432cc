// Stand-in for the host class net.minecraft.world.level.block.FarmBlock.
package net.minecraft.world.level.block;

public class FarmBlock extends net.minecraft.world.level.block.Block {
}
