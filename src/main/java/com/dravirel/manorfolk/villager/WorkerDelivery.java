/*
 * Moves items that match a predicate from a slot range of a worker's inventory into a container,
 * inserting through its top face. The range includes start and excludes end. hasItems and
 * canDeliver only check; deliver moves the items.
 */
package com.dravirel.manorfolk.villager;

import java.util.function.Predicate;
import java.util.stream.IntStream;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

/**
 * Shared filtered inventory-to-container transfer for workers.
 */
public final class WorkerDelivery {
    private WorkerDelivery() {
    }

    public static boolean hasItems(
            Container inventory,
            int start,
            int end,
            Predicate<ItemStack> deliver
    ) {
        for (int slot = start; slot < end; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && deliver.test(stack)) {
                return true;
            }
        }
        return false;
    }

    public static boolean canDeliver(
            Container inventory,
            int start,
            int end,
            Container storage,
            Predicate<ItemStack> deliver
    ) {
        // True when at least one matching stack has room somewhere, even if not for the whole
        // stack.
        return hasItems(inventory, start, end, stack -> deliver.test(stack) && canAccept(storage, stack));
    }

    /**
     * False for null storage or an empty stack. Sided containers offer only their UP-face slots;
     * others offer every slot.
     */
    public static boolean canAccept(Container storage, ItemStack stack) {
        if (storage == null || stack.isEmpty()) {
            return false;
        }

        int[] slots = storage instanceof WorldlyContainer worldly
                ? worldly.getSlotsForFace(Direction.UP)
                : IntStream.range(0, storage.getContainerSize()).toArray();
        for (int slot : slots) {
            if (!storage.canPlaceItem(slot, stack)
                    || (storage instanceof WorldlyContainer worldly
                            && !worldly.canPlaceItemThroughFace(slot, stack, Direction.UP))) {
                continue;
            }

            ItemStack existing = storage.getItem(slot);
            // Room exists below the smaller of the item's and container's limits, so a slot
            // holding 16 of a 16-stack item is full.
            int limit = Math.min(stack.getMaxStackSize(), storage.getMaxStackSize());
            if (limit > 0 && (existing.isEmpty()
                    || ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < limit)) {
                return true;
            }
        }

        return false;
    }

    public static int deliver(
            Container inventory,
            int start,
            int end,
            Container storage,
            Predicate<ItemStack> deliver
    ) {
        if (storage == null) {
            return 0;
        }

        int moved = 0;
        for (int slot = start; slot < end; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty() || !deliver.test(stack)) {
                continue;
            }

            // A copy is inserted so the worker's stack shrinks only by what went in: 40 seeds with
            // 25 returned deposits 15.
            ItemStack remainder = HopperBlockEntity.addItem(
                    null,
                    storage,
                    stack.copy(),
                    Direction.UP
            );
            int deposited = stack.getCount() - remainder.getCount();
            if (deposited <= 0) {
                continue;
            }

            stack.shrink(deposited);
            // Emptied slots are set to ItemStack.EMPTY.
            if (stack.isEmpty()) {
                inventory.setItem(slot, ItemStack.EMPTY);
            }
            moved += deposited;
        }

        // Both containers are marked changed only when something moved.
        if (moved > 0) {
            inventory.setChanged();
            storage.setChanged();
        }
        return moved;
    }
}
