/*
 * Walks a villager whose release is pending to its field's linked storage and empties its worker
 * inventory there, then finishes the release or firing. On each tick, `tick` resolves the release
 * target's field and takes the first linked container that can accept a carried stack. It then
 * walks within reach, keeps the container shown open for a fixed number of ticks, deposits, and
 * either completes or reports the release as blocked. The retry countdown, the animation countdown
 * and `animatedStoragePos` persist between ticks, and `closeAnimatedStorage` resets the last two.
 * `completeRelease` and `completeFire` unassign fields, report to `WorkerReleaseManager` and
 * cancel the pending release.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.StorageContainerResolver;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

/**
 * Empties a released worker's inventory into its field's linked storage before freeing them.
 */
public final class ManorfolkWorkerReleaseGoal extends Goal {
    /**
     * Speed modifier passed to navigation `moveTo` when heading for the storage.
     */
    private static final double WALK_SPEED = 0.55D;
    /**
     * The countdown only runs once the animation has finished, and each deposit closes the
     * storage. So after an attempt the worker replays the 30-tick animation, skips these 40 ticks,
     * and tries again on the next tick.
     */
    private static final int RETRY_DELAY_TICKS = 40;
    /**
     * With 30, `tickDepositAnimation` returns false for 30 ticks after opening a storage, so the
     * 31st tick at the storage is the first one that may deposit.
     */
    private static final int DEPOSIT_ANIMATION_TICKS = 30;

    private final Villager villager;
    private final WorkerPathProgress pathProgress = new WorkerPathProgress();
    /**
     * Post-decremented countdown: a deposit runs only on a tick where it is zero or less, and the
     * countdown is then reset to `RETRY_DELAY_TICKS`.
     */
    private int retryDelay;
    private int depositAnimationTicks;
    /**
     * Storage currently opened for this worker through `WorkerStorageAnimationManager`; null means
     * nothing is open, which makes `closeAnimatedStorage` a no-op.
     */
    private BlockPos animatedStoragePos;

    public ManorfolkWorkerReleaseGoal(Villager villager) {
        this.villager = villager;
        // These flags keep the goal selector from running other goals that use movement, looking
        // or jumping at the same time.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // Runs server-side only, never while trading, and only while `WorkerReleaseManager`
        // reports a pending release.
        return !villager.level().isClientSide && !villager.isTrading()
                && WorkerReleaseManager.isPending(villager);
    }

    @Override
    public boolean canContinueToUse() {
        // Reuses `canUse`, so the goal ends as soon as the release stops being pending or trading
        // begins.
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every game tick makes the animation and retry countdowns count real ticks.
        return true;
    }

    @Override
    public void start() {
        // Resets both countdowns so the first deposit follows straight after the animation; `stop`
        // has already cleared `animatedStoragePos`.
        retryDelay = 0;
        depositAnimationTicks = 0;
        WorkerStatusManager.set(villager, WorkerStatus.RELEASE_PENDING);
        updateHeldItem();
    }

    @Override
    public void tick() {
        if (!(villager.level() instanceof ServerLevel currentLevel)) {
            return;
        }

        // Erases the brain's walk and look memories every tick so vanilla brain behaviours do not
        // steer the villager against this goal's navigation.
        clearVanillaMovement();
        // An empty inventory completes the release at once, even when no storage is reachable.
        if (WorkerInventoryManager.isEmpty(villager.getUUID())) {
            completeRelease(currentLevel);
            return;
        }

        WorkerReleaseManager.ReleaseTarget target = WorkerReleaseManager.getTarget(villager).orElse(null);
        // Without a target only the status is set; unlike `blockRelease`, nothing is reported and
        // navigation is not stopped.
        if (target == null) {
            WorkerStatusManager.set(villager, WorkerStatus.MISSING_STORAGE);
            updateHeldItem();
            return;
        }

        ServerLevel fieldLevel = target.findLevel(currentLevel).orElse(null);
        // A field in a different dimension from the villager counts as missing storage, so the
        // worker never travels between dimensions.
        if (fieldLevel == null || fieldLevel != currentLevel) {
            blockRelease(currentLevel, WorkerReleaseManager.BlockedReason.STORAGE_MISSING);
            return;
        }

        BlockEntity fieldBlockEntity = fieldLevel.getBlockEntity(target.fieldPos());
        if (!(fieldBlockEntity instanceof FieldFlagBlockEntity field)) {
            blockRelease(currentLevel, WorkerReleaseManager.BlockedReason.STORAGE_MISSING);
            return;
        }

        StorageTarget storageTarget = findStorageTarget(fieldLevel, field);
        // No acceptable container means "full" when the field still lists linked storage, and
        // "missing" otherwise.
        if (storageTarget == null) {
            blockRelease(currentLevel, field.hasLinkedStorage()
                    ? WorkerReleaseManager.BlockedReason.STORAGE_FULL
                    : WorkerReleaseManager.BlockedReason.STORAGE_MISSING);
            return;
        }

        BlockPos storagePos = storageTarget.position();
        Container storage = storageTarget.container();
        // Only the missing-storage reason is cleared here; a storage-full reason stays until the
        // manager changes it.
        WorkerReleaseManager.clearBlockedReason(villager, WorkerReleaseManager.BlockedReason.STORAGE_MISSING);
        WorkerStatusManager.set(villager, WorkerStatus.DEPOSITING);
        updateHeldItem();

        villager.getLookControl().setLookAt(storagePos.getX() + 0.5D, storagePos.getY() + 0.5D,
                storagePos.getZ() + 0.5D);
        // 5.0 is a squared distance, about 2.24 blocks from the block centre; beyond that the
        // worker walks instead of depositing.
        if (villager.distanceToSqr(storagePos.getX() + 0.5D, storagePos.getY() + 0.5D,
                storagePos.getZ() + 0.5D) > 5.0D) {
            // Walking away from an open storage closes it, so returning restarts the full
            // animation.
            closeAnimatedStorage(fieldLevel);
            pathProgress.tick(villager, storagePos);
            // A new path is requested only when the old one is done, so an existing path is not
            // restarted every tick.
            if (villager.getNavigation().isDone()) {
                villager.getNavigation().moveTo(storagePos.getX() + 0.5D, storagePos.getY(),
                        storagePos.getZ() + 0.5D, WALK_SPEED);
            }
            return;
        }

        if (!tickDepositAnimation(fieldLevel, storagePos)) {
            return;
        }

        // Example: after a deposit sets 40, ticks with values 40 down to 1 return, and the tick
        // where it reads 0 deposits.
        if (retryDelay-- > 0) {
            return;
        }
        retryDelay = RETRY_DELAY_TICKS;
        depositInventory(storage);
        // Closing after each attempt forces a fresh animation before the next retry.
        closeAnimatedStorage(fieldLevel);

        if (WorkerInventoryManager.isEmpty(villager.getUUID())) {
            completeRelease(currentLevel);
        } else {
            // A partial deposit leaves items, which is reported as full storage.
            blockRelease(currentLevel, WorkerReleaseManager.BlockedReason.STORAGE_FULL);
        }
    }

    @Override
    public void stop() {
        // Keeps the held item if the release is still pending, for example when trading
        // interrupted the goal, so the carried item stays shown.
        villager.getNavigation().stop();
        closeAnimatedStorage();
        if (!WorkerReleaseManager.isPending(villager)) {
            villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
    }

    /**
     * Opening a different storage closes the old one and restarts the countdown. Navigation is
     * stopped while standing at the storage, and the method returns true only once the countdown
     * has reached zero.
     */
    private boolean tickDepositAnimation(ServerLevel level, BlockPos storagePos) {
        if (animatedStoragePos == null || !animatedStoragePos.equals(storagePos)) {
            closeAnimatedStorage(level);
            // Stores an immutable copy because the passed position may be mutable.
            animatedStoragePos = storagePos.immutable();
            depositAnimationTicks = DEPOSIT_ANIMATION_TICKS;
        }
        WorkerStorageAnimationManager.openForWorker(level, animatedStoragePos, villager.getUUID());
        villager.getNavigation().stop();
        if (depositAnimationTicks > 0) {
            depositAnimationTicks--;
            return false;
        }
        return true;
    }

    /**
     * Used by `stop`, which has no level argument; it does nothing on the client.
     */
    private void closeAnimatedStorage() {
        if (villager.level() instanceof ServerLevel level) {
            closeAnimatedStorage(level);
        }
    }

    private void closeAnimatedStorage(ServerLevel level) {
        if (animatedStoragePos == null) {
            return;
        }
        WorkerStorageAnimationManager.closeForWorker(level, animatedStoragePos, villager.getUUID());
        animatedStoragePos = null;
        depositAnimationTicks = 0;
    }

    /**
     * Each non-empty stack is inserted as a copy through the container's top face, matching
     * `containerCanAccept`, and the returned remainder replaces the slot only when its count
     * differs. Example: 64 wheat into room for 20 leaves 44 in the slot. Containers are marked
     * changed only when something moved.
     */
    private void depositInventory(Container storage) {
        Container workerInventory = WorkerInventoryManager.get(villager.getUUID());
        boolean changed = false;
        for (int slot = 0; slot < workerInventory.getContainerSize(); slot++) {
            ItemStack stack = workerInventory.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            ItemStack remainder = HopperBlockEntity.addItem(null, storage, stack.copy(), Direction.UP);
            if (remainder.getCount() != stack.getCount()) {
                workerInventory.setItem(slot, remainder);
                changed = true;
            }
        }
        if (changed) {
            workerInventory.setChanged();
            storage.setChanged();
        }
        updateHeldItem();
    }

    /**
     * Iterates over a copy because positions that no longer resolve to a container are unlinked
     * from the field during the loop. Returns the first linked container, in link order, that can
     * take at least one carried stack.
     */
    private StorageTarget findStorageTarget(ServerLevel level, FieldFlagBlockEntity field) {
        Container workerInventory = WorkerInventoryManager.get(villager.getUUID());
        for (BlockPos storagePos : List.copyOf(field.getLinkedStoragePositions())) {
            Container storage = getContainer(level, storagePos);
            if (storage == null) {
                field.removeLinkedStorage(storagePos);
                continue;
            }
            for (int slot = 0; slot < workerInventory.getContainerSize(); slot++) {
                if (containerCanAccept(storage, workerInventory.getItem(slot))) {
                    return new StorageTarget(storagePos, storage);
                }
            }
        }
        return null;
    }

    /**
     * A quick check for whether an insert of this stack can place at least one item, used to
     * choose a container before walking to it.
     */
    private boolean containerCanAccept(Container container, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Only the slots the top-face insert can reach are considered.
        int[] slots = container instanceof WorldlyContainer faced
                ? faced.getSlotsForFace(Direction.UP)
                : IntStream.range(0, container.getContainerSize()).toArray();
        // A slot qualifies only if the container and, for sided containers, the top face both
        // allow the item.
        for (int slot : slots) {
            if (!container.canPlaceItem(slot, stack)) {
                continue;
            }
            if (container instanceof WorldlyContainer sided
                    && !sided.canPlaceItemThroughFace(slot, stack, Direction.UP)) {
                continue;
            }
            ItemStack existing = container.getItem(slot);
            if (existing.isEmpty()) {
                return true;
            }
            // Example: 40 wheat in a slot with item and container limits of 64 gives 40 < min(64,
            // 64), so more fits.
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < Math.min(existing.getMaxStackSize(),
                    container.getMaxStackSize())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any reason other than full storage maps to the missing-storage status.
     */
    private void blockRelease(ServerLevel level, WorkerReleaseManager.BlockedReason reason) {
        villager.getNavigation().stop();
        closeAnimatedStorage(level);
        WorkerStatusManager.set(villager, reason == WorkerReleaseManager.BlockedReason.STORAGE_FULL
                ? WorkerStatus.STORAGE_FULL
                : WorkerStatus.MISSING_STORAGE);
        WorkerReleaseManager.reportBlocked(villager, level, reason);
        updateHeldItem();
    }

    /**
     * A pending firing takes precedence. Without a target but with persistent assignments, the
     * release is only cancelled and the assignments stay. Otherwise the target field is unassigned
     * on both the block entity and `AssignedWorkerManager`, and the villager then waits for crops
     * if other assignments remain. If none remain, it loses its workstation profession and becomes
     * unassigned, keeping inventory access only while still hired.
     */
    private void completeRelease(ServerLevel currentLevel) {
        closeAnimatedStorage(currentLevel);
        if (WorkerReleaseManager.isFirePending(villager)) {
            completeFire(currentLevel);
            return;
        }

        WorkerReleaseManager.ReleaseTarget target = WorkerReleaseManager.getTarget(villager).orElse(null);
        if (target == null && AssignedWorkerManager.hasPersistentAssignments(villager)) {
            WorkerReleaseManager.cancel(villager);
            return;
        }
        if (target != null) {
            ServerLevel fieldLevel = target.findLevel(currentLevel).orElse(null);
            if (fieldLevel != null) {
                // The block-entity unassignment needs the flag to still exist, while the manager
                // unassignment runs whenever the level resolves.
                if (fieldLevel.getBlockEntity(target.fieldPos()) instanceof FieldFlagBlockEntity field) {
                    field.unassignVillager(villager.getUUID());
                }
                AssignedWorkerManager.unassign(villager, fieldLevel, target.fieldPos());
            }
        }
        WorkerReleaseManager.reportComplete(villager, currentLevel);
        WorkerReleaseManager.cancel(villager);
        if (AssignedWorkerManager.hasPersistentAssignments(villager)) {
            WorkerStatusManager.set(villager, WorkerStatus.WAITING_FOR_CROPS);
        } else {
            WorkerEmploymentManager.clearWorkstationProfession(villager);
            if (WorkerEmploymentManager.isHired(villager)) {
                AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
            } else {
                AssignedWorkerManager.clearInventoryAccess(villager.getUUID());
            }
            WorkerStatusManager.set(villager, WorkerStatus.UNASSIGNED);
        }
        villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        villager.getNavigation().stop();
    }

    /**
     * Unassigns the villager from every assigned field in every server level, then completes the
     * fire ledger entry if one exists, reports, fires and cancels the release.
     */
    private void completeFire(ServerLevel currentLevel) {
        closeAnimatedStorage(currentLevel);
        for (ServerLevel fieldLevel : currentLevel.getServer().getAllLevels()) {
            // Iterates over a copy so that unassigning inside the loop cannot disturb the
            // iteration.
            for (BlockPos fieldPos : List.copyOf(AssignedWorkerManager.getAssignedFieldPositions(villager, fieldLevel))) {
                if (fieldLevel.getBlockEntity(fieldPos) instanceof FieldFlagBlockEntity field) {
                    field.unassignVillager(villager.getUUID());
                }
                AssignedWorkerManager.unassign(villager, fieldLevel, fieldPos);
            }
        }
        WorkerReleaseManager.getFireLedger(villager, currentLevel)
                .ifPresent(ledger -> ledger.completeFire(villager.getUUID()));
        WorkerReleaseManager.reportFireComplete(villager, currentLevel);
        WorkerEmploymentManager.fire(villager);
        WorkerReleaseManager.cancel(villager);
        villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        villager.getNavigation().stop();
    }

    /**
     * A null result marks the position as no longer a container, which leads `findStorageTarget`
     * to unlink it.
     */
    private Container getContainer(ServerLevel level, BlockPos pos) {
        return StorageContainerResolver.resolve(level, pos);
    }

    private record StorageTarget(BlockPos position, Container container) {}

    private void clearVanillaMovement() {
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        villager.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        villager.getBrain().eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    /**
     * Shows a one-item copy of the first carried stack, searching the slots from `CARRY_START`
     * upward before the lower slots, and empties the main hand when nothing is carried.
     */
    private void updateHeldItem() {
        Container inventory = WorkerInventoryManager.get(villager.getUUID());
        for (int slot = WorkerInventoryManager.CARRY_START; slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                villager.setItemSlot(EquipmentSlot.MAINHAND, inventory.getItem(slot).copyWithCount(1));
                return;
            }
        }
        for (int slot = 0; slot < WorkerInventoryManager.CARRY_START; slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                villager.setItemSlot(EquipmentSlot.MAINHAND, inventory.getItem(slot).copyWithCount(1));
                return;
            }
        }
        villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }
}
