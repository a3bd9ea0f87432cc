package com.dravirel.manorfolk.block.entity;

import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the calendar item hung on the wall. It is saved and sent to clients, where the renderer
 * draws it and SeasonCompatibility finds it when looking for a calendar near a field.
 */
public class WallCalendarBlockEntity extends BlockEntity {
    private ItemStack calendar = ItemStack.EMPTY;

    public WallCalendarBlockEntity(BlockPos pos, BlockState state) {
        super(ManorfolkBlockEntities.WALL_CALENDAR.get(), pos, state);
    }

    /** Never null; EMPTY while no calendar hangs here. */
    public ItemStack getCalendar() {
        return calendar;
    }

    /** Stores a single copy and syncs it. */
    public void setCalendar(ItemStack stack) {
        calendar = stack.copyWithCount(1);
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Saved the way containers save their slots, as a one-slot "Items" list.
        NonNullList<ItemStack> held = NonNullList.withSize(1, ItemStack.EMPTY);
        held.set(0, calendar);
        ContainerHelper.saveAllItems(tag, held, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        NonNullList<ItemStack> held = NonNullList.withSize(1, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, held, registries);
        calendar = held.get(0);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
