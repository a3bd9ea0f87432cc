// Stand-in for the host class net.minecraft.world.level.block.FenceGateBlock.
package net.minecraft.world.level.block;

public class FenceGateBlock extends net.minecraft.world.level.block.Block {
}
