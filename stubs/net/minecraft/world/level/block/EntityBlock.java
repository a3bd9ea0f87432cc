// Stand-in for the host class net.minecraft.world.level.block.EntityBlock.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
