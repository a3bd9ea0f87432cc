/*
 * Keeps a fixed ten-slot inventory for each villager, held by UUID in a static map: slot 0 holds a
 * hoe, slot 1 a bucket, slots 2–5 are provision slots for food, and slots 6–9 are general carry
 * slots. register installs a container that loads its items from the villager's persistent data,
 * migrating older slot layouts, and writes every later change back there; get alone creates a
 * plain container that is not saved. Items enter the carry slots through add and
 * reconcileVanillaInventory. Food moves from carry into provisions through organizeProvisions,
 * moveCarryItemToProvisions and addProvision, which cap each provision slot at five and give each
 * food item one slot. Tool slots are filled by organizeEquipment or the equip methods, and dropAll
 * empties everything and removes the map entry.
 */
package com.dravirel.manorfolk.villager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class WorkerInventoryManager {
    private static final String INVENTORY_TAG = "ManorfolkWorkerInventory";
    private static final String INVENTORY_VERSION_TAG = "ManorfolkWorkerInventoryVersion";
    private static final int INVENTORY_VERSION = 3;
    public static final int TOOL_SLOT_HOE = 0;
    public static final int TOOL_SLOT_BUCKET = 1;
    public static final int PROVISIONS_START = 2;
    public static final int PROVISIONS_SLOT = TOOL_SLOT_BUCKET + 1;
    public static final int PROVISIONS_SIZE = 4;
    public static final int MAX_PROVISIONS = 5;
    /**
     * Resulting layout: provisions occupy 2..5 (PROVISIONS_START equals PROVISIONS_SLOT), carry
     * occupies 6..9, and USED_SIZE and SIZE are both 10, so every loop bounded by USED_SIZE covers
     * the whole container.
     */
    public static final int CARRY_START = PROVISIONS_SLOT + PROVISIONS_SIZE;
    public static final int CARRY_SIZE = 4;
    public static final int USED_SIZE = CARRY_START + CARRY_SIZE;
    public static final int SIZE = USED_SIZE;

    /**
     * A container stays here until forget or dropAll removes it, so a villager's items persist in
     * memory between calls only while its entry is present.
     */
    private static final Map<UUID, SimpleContainer> INVENTORIES = new HashMap<>();

    private WorkerInventoryManager() {
    }

    /**
     * Falls back to a non-persistent container when register was never called for this UUID; its
     * contents are never written to the villager's persistent data.
     */
    public static SimpleContainer get(final UUID villagerId) {
        return INVENTORIES.computeIfAbsent(villagerId, ignored -> new SimpleContainer(SIZE));
    }

    /**
     * Replaces any existing entry, so items in a container that get created earlier for this UUID
     * are discarded in favour of what the villager's saved data holds.
     */
    public static void register(final Villager villager) {
        INVENTORIES.put(villager.getUUID(), new PersistentWorkerContainer(villager));
    }

    /**
     * Runs only on the server and only for hired villagers, and turns off vanilla loot pickup so
     * that items arrive through this manager's carry slots instead.
     */
    public static void reconcileVanillaInventory(final Villager villager) {
        if (villager.level().isClientSide() || !WorkerEmploymentManager.isHired(villager)) {
            return;
        }

        villager.setCanPickUpLoot(false);
        final SimpleContainer vanilla = villager.getInventory();
        for (int slot = 0; slot < vanilla.getContainerSize(); slot++) {
            final ItemStack stack = vanilla.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // add works on a copy and returns how many items fit, so the vanilla stack itself is
            // unchanged here and the leftover has to be computed separately.
            final int moved = add(villager.getUUID(), stack);
            ItemStack remainder = stack.copyWithCount(stack.getCount() - moved);
            // Whatever did not fit is dropped into the world; if spawnAtLocation returns null, the
            // leftover stays in the vanilla slot rather than being lost.
            if (!remainder.isEmpty() && villager.spawnAtLocation(remainder.copy()) != null) {
                remainder = ItemStack.EMPTY;
            }
            vanilla.setItem(slot, remainder);
        }
    }

    /**
     * Calling setChanged is enough to persist because the registered container serializes itself
     * on every change; for an unknown UUID nothing happens.
     */
    public static void save(final UUID villagerId) {
        final SimpleContainer inventory = INVENTORIES.get(villagerId);
        if (inventory != null) {
            inventory.setChanged();
        }
    }

    public static void forget(final UUID villagerId) {
        INVENTORIES.remove(villagerId);
    }

    /**
     * The drop height is raised by half a block above the villager's feet.
     */
    public static void dropAll(final Villager villager) {
        if (villager.level().isClientSide()) {
            return;
        }

        final SimpleContainer inventory = get(villager.getUUID());
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            final ItemStack stack = inventory.removeItemNoUpdate(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(
                        villager.level(),
                        villager.getX(),
                        villager.getY() + 0.5D,
                        villager.getZ(),
                        stack
                );
            }
        }

        // setChanged comes before the map entry is removed so that a registered container writes
        // its now-empty contents to persistent data; otherwise the items just dropped would reload
        // on the next register.
        inventory.setChanged();
        INVENTORIES.remove(villager.getUUID());
        WorkerHeldItemManager.cancel(villager);
    }

    /**
     * Only fills a tool slot that is empty, taking a single item from the first matching carry
     * stack, so a tool already equipped is never swapped.
     */
    public static void organizeEquipment(final UUID villagerId) {
        final SimpleContainer inventory = get(villagerId);
        if (inventory.getItem(TOOL_SLOT_HOE).isEmpty()) {
            moveFirstMatchingToSlot(inventory, TOOL_SLOT_HOE, WorkerInventoryManager::isHoe);
        }
        if (inventory.getItem(TOOL_SLOT_BUCKET).isEmpty()) {
            moveFirstMatchingToSlot(inventory, TOOL_SLOT_BUCKET, WorkerInventoryManager::isBucket);
        }
    }

    /**
     * Duplicate provision slots are merged first, so carry food then lands in a single slot per
     * food type.
     */
    public static void organizeProvisions(final Villager villager) {
        final SimpleContainer inventory = get(villager.getUUID());
        boolean changed = removeDuplicateProvisionSlots(villager);
        // The cap is re-checked on each step because addProvision raises provisionCount. For
        // example, with one unlocked slot (cap 5) holding 3 bread and 10 bread in slot 6, 2 are
        // moved, the carry stack drops to 8, and the loop ends.
        for (int slot = CARRY_START; slot < USED_SIZE && provisionCount(villager.getUUID()) < maxProvisionCount(villager); slot++) {
            final ItemStack stack = inventory.getItem(slot);
            if (WorkerHungerManager.isSafeFood(villager, stack)) {
                final int moved = addProvision(villager, stack);
                if (moved > 0) {
                    stack.shrink(moved);
                    if (stack.isEmpty()) {
                        inventory.setItem(slot, ItemStack.EMPTY);
                    }
                    changed = true;
                }
            }
        }
        if (changed) {
            inventory.setChanged();
        }
    }

    /**
     * Makes each food item occupy at most one unlocked provision slot and returns whether anything
     * moved. For example, 3 bread in slot 2 and 4 in slot 4 become 5 in slot 2, and the remaining
     * 2 go to carry; if carry has no room, they stay in slot 4.
     */
    public static boolean removeDuplicateProvisionSlots(final Villager villager) {
        final SimpleContainer inventory = get(villager.getUUID());
        final Map<Item, Integer> firstFoodSlots = new HashMap<>();
        boolean changed = false;
        final int end = PROVISIONS_START + unlockedProvisionSlots(villager);
        for (int slot = PROVISIONS_START; slot < end; slot++) {
            final ItemStack stack = inventory.getItem(slot);
            if (!WorkerHungerManager.isSafeFood(villager, stack)) {
                continue;
            }

            // Slots are keyed by Item alone, so a later stack of the same item with different
            // components also counts as a duplicate even though it cannot merge.
            final Integer firstSlot = firstFoodSlots.putIfAbsent(stack.getItem(), slot);
            if (firstSlot != null) {
                final ItemStack firstStack = inventory.getItem(firstSlot);
                // Merging happens only when the components match and the first slot is under the
                // cap of five.
                if (ItemStack.isSameItemSameComponents(firstStack, stack) && firstStack.getCount() < MAX_PROVISIONS) {
                    final int movedToFirst = Math.min(stack.getCount(), MAX_PROVISIONS - firstStack.getCount());
                    firstStack.grow(movedToFirst);
                    stack.shrink(movedToFirst);
                    changed |= movedToFirst > 0;
                }
                if (stack.isEmpty()) {
                    inventory.setItem(slot, ItemStack.EMPTY);
                } else {
                    // Leftover duplicates go to the carry slots, and only what add could not place
                    // is written back into this provision slot.
                    final ItemStack duplicate = stack.copy();
                    final int moved = add(villager.getUUID(), duplicate);
                    if (moved < duplicate.getCount()) {
                        inventory.setItem(slot, duplicate.copyWithCount(duplicate.getCount() - moved));
                    } else {
                        inventory.setItem(slot, ItemStack.EMPTY);
                    }
                    changed = true;
                }
            }
        }
        if (changed) {
            inventory.setChanged();
        }
        return changed;
    }

    /**
     * Counts carry slots only; tools and provisions are excluded, and so are has and remove.
     */
    public static int count(final UUID villagerId, final Item item) {
        final SimpleContainer inventory = get(villagerId);
        int count = 0;
        for (int slot = CARRY_START; slot < USED_SIZE; slot++) {
            final ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public static boolean has(final UUID villagerId, final Item item) {
        return count(villagerId, item) > 0;
    }

    /**
     * Unlike most queries here, this checks all ten slots, tools and provisions included.
     */
    public static boolean isEmpty(final UUID villagerId) {
        final SimpleContainer inventory = get(villagerId);
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports true as soon as one carry slot is empty or holds a matching, non-full stack, so it
     * says some items fit, not necessarily the whole stack.
     */
    public static boolean canAdd(final UUID villagerId, final ItemStack stack) {
        final SimpleContainer inventory = get(villagerId);
        for (int slot = CARRY_START; slot < USED_SIZE; slot++) {
            final ItemStack existing = inventory.getItem(slot);
            if (existing.isEmpty()) {
                return true;
            }
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < existing.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills matching stacks first, then empty slots, and returns how many items fit; the caller's
     * stack is never modified. For example, adding 10 wheat with 60 in slot 6 puts 4 into slot 6
     * and 6 into the first empty carry slot, and returns 10.
     */
    public static int add(final UUID villagerId, final ItemStack stack) {
        final SimpleContainer inventory = get(villagerId);
        final ItemStack remaining = stack.copy();
        for (int slot = CARRY_START; slot < USED_SIZE && !remaining.isEmpty(); slot++) {
            final ItemStack existing = inventory.getItem(slot);
            if (existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, remaining)) {
                continue;
            }

            final int moved = Math.min(remaining.getCount(), existing.getMaxStackSize() - existing.getCount());
            if (moved > 0) {
                existing.grow(moved);
                remaining.shrink(moved);
            }
        }
        // The second pass starts only after every partial stack has been topped up, so new slots
        // are used only for true overflow.
        for (int slot = CARRY_START; slot < USED_SIZE && !remaining.isEmpty(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                continue;
            }

            final int moved = Math.min(remaining.getCount(), remaining.getMaxStackSize());
            inventory.setItem(slot, remaining.copyWithCount(moved));
            remaining.shrink(moved);
        }
        inventory.setChanged();
        // Because remaining started as a copy of stack, the difference is the number of items
        // placed.
        return stack.getCount() - remaining.getCount();
    }

    /**
     * Takes from carry slots in order until amount is reached and returns how many were actually
     * removed, which can be fewer when the carry slots hold less.
     */
    public static int remove(final UUID villagerId, final Item item, final int amount) {
        final SimpleContainer inventory = get(villagerId);
        int removed = 0;
        for (int slot = CARRY_START; slot < USED_SIZE && removed < amount; slot++) {
            final ItemStack stack = inventory.getItem(slot);
            if (!stack.is(item)) {
                continue;
            }
            final int toRemove = Math.min(amount - removed, stack.getCount());
            inventory.removeItem(slot, toRemove);
            removed += toRemove;
        }
        inventory.setChanged();
        return removed;
    }

    /**
     * Scans all four provision slots regardless of how many are unlocked, and returns the live
     * stack from the container rather than a copy.
     */
    public static ItemStack provisions(final UUID villagerId) {
        final SimpleContainer inventory = get(villagerId);
        for (int slot = PROVISIONS_START; slot < PROVISIONS_START + PROVISIONS_SIZE; slot++) {
            final ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Sums every provision slot, locked ones included, while maxProvisionCount depends on unlocked
     * slots only.
     */
    public static int provisionCount(final UUID villagerId) {
        final SimpleContainer inventory = get(villagerId);
        int count = 0;
        for (int slot = PROVISIONS_START; slot < PROVISIONS_START + PROVISIONS_SIZE; slot++) {
            count += inventory.getItem(slot).getCount();
        }
        return count;
    }

    /**
     * Removes one item from the first provision slot whose item and components match expectedFood,
     * and reports whether a match was found.
     */
    public static boolean consumeProvision(final UUID villagerId, final ItemStack expectedFood) {
        final SimpleContainer inventory = get(villagerId);
        for (int slot = PROVISIONS_START; slot < PROVISIONS_START + PROVISIONS_SIZE; slot++) {
            final ItemStack provisions = inventory.getItem(slot);
            if (!provisions.isEmpty() && ItemStack.isSameItemSameComponents(provisions, expectedFood)) {
                inventory.removeItem(slot, 1);
                inventory.setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Moves at most the free provision room (cap minus current count) from carry stacks of the
     * given item that are safe food, and returns the number moved.
     */
    public static int moveCarryItemToProvisions(final Villager villager, final Item item) {
        final SimpleContainer inventory = get(villager.getUUID());
        final int room = maxProvisionCount(villager) - provisionCount(villager.getUUID());
        if (room <= 0) {
            return 0;
        }
        int moved = 0;
        for (int slot = CARRY_START; slot < USED_SIZE && moved < room; slot++) {
            final ItemStack stack = inventory.getItem(slot);
            if (!stack.is(item) || !WorkerHungerManager.isSafeFood(villager, stack)) {
                continue;
            }
            // Offers only as many items as the remaining room allows; addProvision copies what it
            // is given, so the carry stack is shrunk here by the amount actually accepted.
            final int amount = addProvision(villager, stack.copyWithCount(Math.min(stack.getCount(), room - moved)));
            if (amount > 0) {
                stack.shrink(amount);
                if (stack.isEmpty()) {
                    inventory.setItem(slot, ItemStack.EMPTY);
                }
                moved += amount;
            }
        }
        if (moved > 0) {
            inventory.setChanged();
        }
        return moved;
    }

    /**
     * Five items per unlocked slot, so between 5 and 20.
     */
    public static int maxProvisionCount(final Villager villager) {
        return unlockedProvisionSlots(villager) * MAX_PROVISIONS;
    }

    /**
     * Lumberjacks, shepherds and farmers get a level-based slot count clamped to 1..4, checked in
     * that order.
     */
    public static int unlockedProvisionSlots(final Villager villager) {
        if (LumberjackLevels.isLumberjack(villager)) {
            return Math.clamp(
                    WorkerLevelManager.foodSlots(LumberjackLevels.getLevel(villager)),
                    1,
                    PROVISIONS_SIZE
            );
        }
        if (ShepherdLevels.isShepherd(villager)) {
            return Math.clamp(
                    WorkerLevelManager.foodSlots(ShepherdLevels.getLevel(villager)),
                    1,
                    PROVISIONS_SIZE
            );
        }
        // Any other profession always has exactly one provision slot.
        if (villager.getVillagerData().getProfession() != VillagerProfession.FARMER) {
            return 1;
        }
        return Math.clamp(
                WorkerLevelManager.foodSlots(WorkerLevelManager.getFarmerLevel(villager)),
                1,
                PROVISIONS_SIZE
        );
    }

    public static boolean isProvisionSlotUnlocked(final Villager villager, final int slot) {
        return slot >= PROVISIONS_START && slot < PROVISIONS_START + unlockedProvisionSlots(villager);
    }

    /**
     * Matches on Item only, ignoring components, and looks only at unlocked slots.
     */
    public static boolean hasProvisionFoodType(final Villager villager, final ItemStack stack) {
        if (stack.isEmpty() || !WorkerHungerManager.isSafeFood(villager, stack)) {
            return false;
        }

        final SimpleContainer inventory = get(villager.getUUID());
        final int end = PROVISIONS_START + unlockedProvisionSlots(villager);
        for (int slot = PROVISIONS_START; slot < end; slot++) {
            if (inventory.getItem(slot).is(stack.getItem())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasEmptyUnlockedProvisionSlot(final Villager villager) {
        final SimpleContainer inventory = get(villager.getUUID());
        final int end = PROVISIONS_START + unlockedProvisionSlots(villager);
        for (int slot = PROVISIONS_START; slot < end; slot++) {
            if (inventory.getItem(slot).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns how many items were stored; the given stack is copied and left untouched, so callers
     * shrink their own stack by the result.
     */
    public static int addProvision(final Villager villager, final ItemStack stack) {
        if (stack.isEmpty() || !WorkerHungerManager.isSafeFood(villager, stack)) {
            return 0;
        }

        final SimpleContainer inventory = get(villager.getUUID());
        final ItemStack remaining = stack.copy();
        final int end = PROVISIONS_START + unlockedProvisionSlots(villager);
        boolean alreadyHasFoodType = false;
        for (int slot = PROVISIONS_START; slot < end
                && !remaining.isEmpty();
                slot++) {
            final ItemStack existing = inventory.getItem(slot);
            // Any held slot with the same Item marks the type as present, even when its components
            // differ and it cannot merge, which blocks a second slot for that item below.
            if (!existing.isEmpty() && existing.is(remaining.getItem())) {
                alreadyHasFoodType = true;
            }
            if (existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, remaining)) {
                continue;
            }
            // Each slot is capped at five, or lower for items with a smaller stack limit; for
            // example a food that stacks to 1 holds just one per slot.
            final int moved = Math.min(remaining.getCount(),
                    Math.min(MAX_PROVISIONS, existing.getMaxStackSize()) - existing.getCount());
            if (moved > 0) {
                existing.grow(moved);
                remaining.shrink(moved);
            }
        }
        // A food type already held only tops up its own slot; a new type takes one empty slot.
        for (int slot = PROVISIONS_START; slot < end
                && !remaining.isEmpty()
                && !alreadyHasFoodType;
                slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                continue;
            }
            final int moved = Math.min(remaining.getCount(), Math.min(MAX_PROVISIONS, remaining.getMaxStackSize()));
            inventory.setItem(slot, remaining.copyWithCount(moved));
            remaining.shrink(moved);
            break;
        }
        // Nothing is stored when the food type is already present in a full slot, or when no
        // unlocked slot is empty; in both cases the result is 0 and no save occurs.
        final int added = stack.getCount() - remaining.getCount();
        if (added > 0) {
            inventory.setChanged();
        }
        return added;
    }

    /**
     * Mirrors the placement rules of addProvision without changing anything.
     */
    public static boolean canAddProvision(final Villager villager, final ItemStack stack) {
        if (stack.isEmpty() || !WorkerHungerManager.isSafeFood(villager, stack)) {
            return false;
        }

        final SimpleContainer inventory = get(villager.getUUID());
        final int end = PROVISIONS_START + unlockedProvisionSlots(villager);
        boolean alreadyHasFoodType = false;
        for (int slot = PROVISIONS_START; slot < end; slot++) {
            final ItemStack existing = inventory.getItem(slot);
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < Math.min(MAX_PROVISIONS, stack.getMaxStackSize())) {
                return true;
            }
            // Returning on a partial matching stack is handled above, so reaching here with the
            // same Item means that slot is full or has other components, and no new slot may open.
            if (existing.is(stack.getItem())) {
                alreadyHasFoodType = true;
            }
        }
        if (alreadyHasFoodType) {
            return false;
        }

        for (int slot = PROVISIONS_START; slot < end; slot++) {
            if (inventory.getItem(slot).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Despite its name, this returns the largest safe-food stack among unlocked slots; ties keep
     * the earlier slot because the comparison is strict. The stack is the live one from the
     * container.
     */
    public static ItemStack firstUsableProvision(final Villager villager) {
        final SimpleContainer inventory = get(villager.getUUID());
        final int end = PROVISIONS_START + unlockedProvisionSlots(villager);
        ItemStack selected = ItemStack.EMPTY;
        for (int slot = PROVISIONS_START; slot < end; slot++) {
            final ItemStack stack = inventory.getItem(slot);
            if (WorkerHungerManager.isSafeFood(villager, stack)
                    && (selected.isEmpty() || stack.getCount() > selected.getCount())) {
                selected = stack;
            }
        }
        return selected;
    }

    public static ItemStack firstHoe(final UUID villagerId) {
        final ItemStack stack = get(villagerId).getItem(TOOL_SLOT_HOE);
        return isHoe(stack) ? stack : ItemStack.EMPTY;
    }

    public static boolean hasHoe(final UUID villagerId) {
        return !firstHoe(villagerId).isEmpty();
    }

    /**
     * Stores a one-item copy only into an empty hoe slot; the caller's stack is not shrunk, so the
     * caller must remove the item itself.
     */
    public static boolean equipHoe(final UUID villagerId, final ItemStack hoe) {
        if (!isHoe(hoe) || !get(villagerId).getItem(TOOL_SLOT_HOE).isEmpty()) {
            return false;
        }
        get(villagerId).setItem(TOOL_SLOT_HOE, hoe.copyWithCount(1));
        get(villagerId).setChanged();
        return true;
    }

    public static ItemStack bucket(final UUID villagerId) {
        final ItemStack stack = get(villagerId).getItem(TOOL_SLOT_BUCKET);
        return isBucket(stack) ? stack : ItemStack.EMPTY;
    }

    public static boolean hasBucket(final UUID villagerId, final Item item) {
        return bucket(villagerId).is(item);
    }

    public static boolean equipBucket(final UUID villagerId, final ItemStack bucket) {
        if (!isBucket(bucket) || !get(villagerId).getItem(TOOL_SLOT_BUCKET).isEmpty()) {
            return false;
        }
        get(villagerId).setItem(TOOL_SLOT_BUCKET, bucket.copyWithCount(1));
        get(villagerId).setChanged();
        return true;
    }

    /**
     * Unlike equipBucket, this overwrites the bucket slot regardless of its current contents or of
     * the item type.
     */
    public static void setBucket(final UUID villagerId, final ItemStack bucket) {
        get(villagerId).setItem(TOOL_SLOT_BUCKET, bucket.copyWithCount(1));
        get(villagerId).setChanged();
    }

    public static ItemStack removeBucket(final UUID villagerId) {
        final ItemStack bucket = get(villagerId).removeItem(TOOL_SLOT_BUCKET, 1);
        get(villagerId).setChanged();
        return bucket;
    }

    private static boolean isHoe(final ItemStack stack) {
        return stack.is(ItemTags.HOES);
    }

    /**
     * An empty bucket and a water bucket both count as buckets.
     */
    private static boolean isBucket(final ItemStack stack) {
        return stack.is(Items.BUCKET) || stack.is(Items.WATER_BUCKET);
    }

    /**
     * Takes one item from the first matching carry stack and overwrites targetSlot, so callers
     * only call it when the target slot is empty.
     */
    private static void moveFirstMatchingToSlot(
            final SimpleContainer inventory,
            final int targetSlot,
            final Predicate<ItemStack> predicate
    ) {
        for (int slot = CARRY_START; slot < USED_SIZE; slot++) {
            final ItemStack stack = inventory.getItem(slot);
            if (!predicate.test(stack)) {
                continue;
            }

            inventory.setItem(targetSlot, stack.copyWithCount(1));
            stack.shrink(1);
            if (stack.isEmpty()) {
                inventory.setItem(slot, ItemStack.EMPTY);
            }
            inventory.setChanged();
            return;
        }
    }

    /**
     * A container backed by the villager's persistent data: each setChanged after loading
     * serializes all slots into INVENTORY_TAG.
     */
    private static final class PersistentWorkerContainer extends SimpleContainer {
        private final Villager villager;
        private boolean ready;

        /**
         * setItem during loading triggers setChanged, which must not save yet because ready is
         * still false; this also covers the call made before villager is assigned.
         */
        private PersistentWorkerContainer(final Villager villager) {
            super(SIZE);
            this.villager = villager;
            final NonNullList<ItemStack> savedItems = NonNullList.withSize(SIZE, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(
                    villager.getPersistentData().getCompound(INVENTORY_TAG),
                    savedItems,
                    villager.registryAccess()
            );
            // A missing version tag reads as 0, so new villagers go through both migration steps
            // on empty items and then receive the current version tag.
            int savedVersion = villager.getPersistentData().getInt(INVENTORY_VERSION_TAG);
            final boolean migrated = savedVersion < INVENTORY_VERSION;
            if (savedVersion < 2) {
                // Shift slots 2..5 up by one to make room for the provisions slot.
                for (int oldSlot = 5; oldSlot >= PROVISIONS_START; oldSlot--) {
                    // Walking downward keeps each source slot from being overwritten before it is
                    // copied; an upward walk would spread slot 2 across every slot.
                    savedItems.set(oldSlot + 1, savedItems.get(oldSlot));
                }
                savedItems.set(PROVISIONS_START, ItemStack.EMPTY);
                savedVersion = 2;
            }
            if (savedVersion < 3) {
                // Move the old carry slots 3..6 behind the expanded provisions area.
                for (int oldSlot = USED_SIZE - 4; oldSlot >= PROVISIONS_SLOT + 1; oldSlot--) {
                    // This walks from slot 6 down to 3, copying each slot to three places higher.
                    // For example, an item in old slot 3 lands in slot 6 and old slot 6 lands in
                    // slot 9; because slot 6 is copied before slot 3 overwrites it, nothing is
                    // lost.
                    savedItems.set(oldSlot + PROVISIONS_SIZE - 1, savedItems.get(oldSlot));
                    savedItems.set(oldSlot, ItemStack.EMPTY);
                }
                villager.getPersistentData().putInt(INVENTORY_VERSION_TAG, INVENTORY_VERSION);
            }
            for (int slot = 0; slot < SIZE; slot++) {
                setItem(slot, savedItems.get(slot));
            }
            // Saving is enabled only after every slot is filled, and a migrated layout is then
            // written back once so the new positions persist.
            this.ready = true;
            if (migrated) {
                setChanged();
            }
        }

        @Override
        public void setChanged() {
            super.setChanged();
            if (!ready) {
                return;
            }
            final CompoundTag inventory = new CompoundTag();
            // Passing true writes the item list even when every slot is empty, so a cleared
            // inventory replaces the previously saved contents.
            ContainerHelper.saveAllItems(inventory, getItems(), true, villager.registryAccess());
            villager.getPersistentData().put(INVENTORY_TAG, inventory);
        }
    }
}
