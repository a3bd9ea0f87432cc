// Stand-in for the host class net.minecraft.world.level.block.entity.HopperBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class HopperBlockEntity extends BlockEntity {
    protected HopperBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /** Puts the stack into the container slot by slot; returns what did not fit. */
    public static ItemStack addItem(@Nullable Container source, Container destination, ItemStack stack, @Nullable Direction direction) {
        if (destination instanceof WorldlyContainer worldly && direction != null) {
            for (int slot : worldly.getSlotsForFace(direction)) { if (stack.isEmpty()) break; stack = tryMoveInItem(destination, stack, slot, direction); }
        } else {
            for (int slot = 0; slot < destination.getContainerSize() && !stack.isEmpty(); slot++) stack = tryMoveInItem(destination, stack, slot, direction);
        }
        return stack;
    }
    /**
     * This stub sets no transfer cooldown on a receiving hopper, unlike the real method, which
     * delays a hopper that was empty.
     */
    private static ItemStack tryMoveInItem(Container destination, ItemStack stack, int slot, @Nullable Direction direction) {
        if (!destination.canPlaceItem(slot, stack)) return stack;
        if (destination instanceof WorldlyContainer w && direction != null && !w.canPlaceItemThroughFace(slot, stack, direction)) return stack;
        ItemStack existing = destination.getItem(slot);
        if (existing.isEmpty()) {
            int moved = Math.min(stack.getCount(), destination.getMaxStackSize(stack));
            destination.setItem(slot, stack.split(moved));
            destination.setChanged();
        } else if (ItemStack.isSameItemSameComponents(existing, stack)) {
            int moved = Math.min(stack.getCount(), destination.getMaxStackSize(existing) - existing.getCount());
            if (moved > 0) { existing.grow(moved); stack.shrink(moved); destination.setChanged(); }
        }
        return stack;
    }
}
