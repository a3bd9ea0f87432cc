// Stand-in for the host class net.minecraft.world.level.block.BedBlock.
package net.minecraft.world.level.block;

public class BedBlock extends net.minecraft.world.level.block.Block {
}
