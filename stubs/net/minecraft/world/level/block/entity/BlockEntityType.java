// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntityType.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends net.minecraft.world.level.block.entity.BlockEntity> {
}
