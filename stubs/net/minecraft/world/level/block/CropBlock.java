// Stand-in for the host class net.minecraft.world.level.block.CropBlock.
package net.minecraft.world.level.block;

public class CropBlock extends net.minecraft.world.level.block.Block implements net.minecraft.world.level.block.BonemealableBlock {
}
