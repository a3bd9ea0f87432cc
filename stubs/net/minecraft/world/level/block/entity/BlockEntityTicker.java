// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntityTicker.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T extends net.minecraft.world.level.block.entity.BlockEntity> {
}
