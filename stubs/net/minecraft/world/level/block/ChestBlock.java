// Stand-in for the host class net.minecraft.world.level.block.ChestBlock.
package net.minecraft.world.level.block;

public class ChestBlock extends net.minecraft.world.level.block.BaseEntityBlock {
}
