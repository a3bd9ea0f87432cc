// Stand-in for the host class net.minecraft.world.level.block.SlabBlock.
package net.minecraft.world.level.block;

public class SlabBlock extends Block {
    public SlabBlock(Properties properties) { super(properties); }
}
