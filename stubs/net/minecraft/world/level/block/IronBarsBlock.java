// Stand-in for the host class net.minecraft.world.level.block.IronBarsBlock.
package net.minecraft.world.level.block;

public class IronBarsBlock extends net.minecraft.world.level.block.Block {
}
