// Stand-in for the host class net.minecraft.world.level.block.SaplingBlock.
package net.minecraft.world.level.block;

public class SaplingBlock extends net.minecraft.world.level.block.Block implements net.minecraft.world.level.block.BonemealableBlock {
}
