// Stand-in for the host class net.minecraft.world.level.block.AnvilBlock.
package net.minecraft.world.level.block;

public class AnvilBlock extends net.minecraft.world.level.block.Block {
}
