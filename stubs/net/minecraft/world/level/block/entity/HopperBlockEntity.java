// Stand-in for the host class net.minecraft.world.level.block.entity.HopperBlockEntity.
package net.minecraft.world.level.block.entity;

public class HopperBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity {
}
