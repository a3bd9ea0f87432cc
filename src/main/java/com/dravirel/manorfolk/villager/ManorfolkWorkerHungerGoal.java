/*
 * Runs a hired worker's eating routine as a villager AI goal: it eats carried provisions when the
 * hunger value falls low, or walks to storage to collect food when none is carried. canUse and
 * canContinueToUse pick one of two modes by comparing the hunger value with thresholds:
 * restocking, which tops up food types the worker is running out of while it is still fed, and
 * hunger mode, which ends in a meal. tick then either advances a timed meal shown in the offhand,
 * or paths to a storage target and pulls provisions from it. The per-tick state (eating,
 * restocking, storageTarget and the counters) is shared across calls and reset in stop. The
 * closest reachable estate pantry is always preferred over containers linked to the worker's
 * assigned fields.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.EstatePantryBlockEntity;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.entity.BenchSeatEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FieldAccessValidator;
import com.dravirel.manorfolk.field.FieldCrop;
import com.dravirel.manorfolk.field.StorageContainerResolver;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class ManorfolkWorkerHungerGoal extends Goal implements WorkerStationaryWork {
    /**
     * Reports the worker as working in place only while a meal is running, not while walking to
     * storage.
     */
    @Override
    public boolean workingInPlace() { return eating; }

    private static final double WALK_SPEED = 0.55D;
    /**
     * Ticks between forced storage searches in tick; because of the post-decrement check, a search
     * repeats every 21 ticks.
     */
    private static final int RETRY_TICKS = 20;
    /**
     * Minimum game-time gap between restock attempts; canUse and stop both push nextRestockTime
     * forward by this amount.
     */
    private static final int RESTOCK_RETRY_TICKS = 200;
    private final Villager villager;
    private final WorkerPathProgress pathProgress = new WorkerPathProgress();
    /**
     * Null whenever no storage is chosen; tick clears it after each visit and when a path fails.
     */
    private StorageTarget storageTarget;
    private ItemStack eatingFood = ItemStack.EMPTY;
    /**
     * eatingTicks counts up each tick until it reaches eatingDuration, the food's use duration.
     */
    private int retryCooldown, eatingTicks, eatingDuration;
    /**
     * restocking is decided again on every canUse call and can only change from true to false
     * while the goal runs.
     */
    private boolean eating, restocking;
    private long nextRestockTime;
    /**
     * Ticks spent in restock mode, capped by the configured food grace ticks in canContinueToUse.
     */
    private int restockTicks;
    public ManorfolkWorkerHungerGoal(Villager villager) {
        this.villager = villager;
        // Claiming movement, look and jump blocks other goals that need these controls while the
        // worker eats or fetches food.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    /**
     * A hunger value above the seek threshold means restock mode, which never runs at night. In
     * hunger mode the goal starts when a provision is carried, when storage with food is found, or
     * when the hunger value is at or below zero even with no storage, so tick can show the HUNGRY
     * status.
     */
    @Override
    public boolean canUse() {
        if (villager.level().isClientSide || villager.isSleeping() || villager.isTrading()
                || WorkerReleaseManager.isPending(villager) || !WorkerEmploymentManager.isHired(villager)) {
            return false;
        }
        restocking = WorkerHungerManager.getHunger(villager) > WorkerHungerManager.getSeekFoodThreshold(villager);
        if (restocking) {
            if (villager.level().isNight() || villager.level().getGameTime() < nextRestockTime) return false;
            // The next attempt is scheduled before searching, so a failed search still waits 200
            // ticks before trying again.
            nextRestockTime = villager.level().getGameTime() + RESTOCK_RETRY_TICKS;
            WorkerInventoryManager.removeDuplicateProvisionSlots(villager);
            storageTarget = findFoodStorage();
            return storageTarget != null;
        }
        WorkerInventoryManager.removeDuplicateProvisionSlots(villager);
        if (hasUsableProvision()) return true;
        storageTarget = findFoodStorage();
        return storageTarget != null || WorkerHungerManager.getHunger(villager) <= 0;
    }

    @Override
    public boolean canContinueToUse() {
        if (villager.level().isClientSide || villager.isSleeping() || villager.isTrading()
                || WorkerReleaseManager.isPending(villager) || !WorkerEmploymentManager.isHired(villager)) {
            return false;
        }
        // When the hunger value drops to the seek threshold, the goal switches to hunger mode and
        // keeps running instead of restarting. Because tick nulls storageTarget after one visit, a
        // restock run ends after a single storage trip.
        if (restocking) {
            if (WorkerHungerManager.getHunger(villager) <= WorkerHungerManager.getSeekFoodThreshold(villager)) {
                restocking = false;
                return true;
            }
            return !villager.level().isNight() && storageTarget != null
                    && restockTicks < ManorfolkConfig.foodGraceTicks();
        }
        // Eating continues until the hunger value reaches the resume-work threshold, which may
        // take several meals.
        if (WorkerHungerManager.getHunger(villager) >= WorkerHungerManager.getResumeWorkThreshold(villager)) {
            return false;
        }
        WorkerInventoryManager.removeDuplicateProvisionSlots(villager);
        // A meal in progress is never cut short just because no other provision is left.
        if (eating || hasUsableProvision()) {
            return true;
        }
        storageTarget = findFoodStorage();
        return storageTarget != null || WorkerHungerManager.getHunger(villager) <= 0;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    /**
     * Restock mode, or having nothing to eat, means leaving any bench to go fetch food; otherwise
     * the meal starts at once, seated or not.
     */
    @Override
    public void start() {
        WorkerHeldItemManager.cancel(villager);
        retryCooldown = 0; restockTicks = 0; clearVanillaMovement(); villager.getNavigation().stop();
        if (restocking || !hasUsableProvision()) leaveBench(); else beginEating();
    }

    @Override
    public void tick() {
        if (!(villager.level() instanceof ServerLevel level)) return;
        clearVanillaMovement();
        if (restocking) restockTicks++;
        if (eating) {
            focusOnSeatedMeal();
            eatingTicks++;
            // Puts the food back in the offhand if something emptied it during the meal, but not
            // on the final tick.
            if (villager.getOffhandItem().isEmpty() && eatingTicks < eatingDuration) {
                villager.setItemSlot(EquipmentSlot.OFFHAND, eatingFood.copy());
            }
            playEatingEffects(level);
            // For example, with a duration of 32, the meal finishes on the 32nd tick after
            // beginEating.
            if (eatingTicks >= eatingDuration) finishEating();
            return;
        }

        // In hunger mode, a provision just taken from storage starts a meal on the next tick.
        if (!restocking && hasUsableProvision()) {
            beginEating();
            return;
        }
        leaveBench();

        // A target is also dropped and searched again once its container is empty.
        if (retryCooldown-- <= 0 || storageTarget == null || !storageTarget.isValid()) {
            storageTarget = findFoodStorage(); retryCooldown = RETRY_TICKS;
        }
        if (storageTarget == null) {
            villager.getNavigation().stop();
            // With no storage in reach, HUNGRY is shown only when the hunger value is at or below
            // zero; otherwise the status is left as it is.
            if (WorkerHungerManager.getHunger(villager) <= 0) {
                WorkerStatusManager.set(villager, WorkerStatus.HUNGRY);
            }
            return;
        }
        WorkerStatusManager.set(villager, WorkerStatus.COLLECTING_FOOD);
        BlockPos storagePos = storageTarget.position();
        villager.getLookControl().setLookAt(storagePos.getX() + 0.5D, storagePos.getY() + 0.5D, storagePos.getZ() + 0.5D);
        if (!FieldAccessValidator.isAtStorageInteractionPosition(villager, storagePos)) {
            // When the path-progress tracker returns true, the target is dropped and the next tick
            // searches again.
            if (pathProgress.tick(villager, storagePos)) {
                villager.getNavigation().stop();
                storageTarget = null;
                return;
            }
            // A new path is built only when navigation is idle, so a path in progress is not
            // replaced every tick; a null path drops the target.
            if (villager.getNavigation().isDone()) {
                Path path = FieldAccessValidator.createStoragePath(villager, storagePos);
                if (path == null) storageTarget = null;
                else villager.getNavigation().moveTo(path, WALK_SPEED);
            }
            return;
        }
        villager.getNavigation().stop();
        // The container is resolved again on arrival rather than reusing the one cached at search
        // time, which may no longer be current.
        Container currentStorage = storageTarget.pantry()
                ? EstatePantryBlockEntity.resolve(level, storagePos)
                : getContainer(level, storagePos);
        if (currentStorage != null) {
            takeProvisions(currentStorage, storageTarget.pantry());
        }
        // Cleared after one visit whether or not anything was taken; the next tick decides whether
        // to eat or search again.
        storageTarget = null;
    }

    /**
     * Clears both hands because beginEating empties the main hand and puts food in the offhand.
     * Only statuses this goal sets are replaced, in order: UNPAID, RELEASE_PENDING, the idle
     * status when unassigned or the bed requirement is met, and MISSING_BED otherwise.
     */
    @Override
    public void stop() {
        WorkerWorkAttention.release(villager);
        villager.getNavigation().stop();
        if (villager.isUsingItem()) villager.releaseUsingItem();
        villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        villager.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        eating = false; eatingFood = ItemStack.EMPTY; eatingTicks = eatingDuration = 0; storageTarget = null; restocking = false;
        nextRestockTime = villager.level().getGameTime() + RESTOCK_RETRY_TICKS;
        WorkerStatus status = WorkerStatusManager.get(villager);
        if (status == WorkerStatus.EATING || status == WorkerStatus.COLLECTING_FOOD || status == WorkerStatus.HUNGRY) {
            WorkerStatus idle = LumberjackAssignmentManager.idleStatus(villager);
            WorkerStatusManager.set(villager, !WorkerEmploymentManager.canWork(villager)
                    ? WorkerStatus.UNPAID
                    : WorkerReleaseManager.isPending(villager)
                    ? WorkerStatus.RELEASE_PENDING
                    : idle == WorkerStatus.UNASSIGNED || WorkerBedAssignmentManager.meetsBedRequirementForWork(villager)
                    ? idle
                    : WorkerStatus.MISSING_BED);
        }
    }

    /**
     * Does nothing if the first usable provision fails the safety check. Only a one-item copy is
     * held; the inventory is charged later, in finishEating.
     */
    private void beginEating() {
        ItemStack provisions = WorkerInventoryManager.firstUsableProvision(villager);
        if (!WorkerHungerManager.isSafeFood(villager, provisions)) return;
        eatingFood = provisions.copyWithCount(1);
        villager.getNavigation().stop();
        // A minimum of 1 makes food with a zero use duration finish on the first tick.
        eatingTicks = 0; eatingDuration = Math.max(1, eatingFood.getUseDuration(villager));
        villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        villager.setItemSlot(EquipmentSlot.OFFHAND, eatingFood.copy());
        eating = true; WorkerStatusManager.set(villager, WorkerStatus.EATING); focusOnSeatedMeal();
    }

    private void leaveBench() {
        if (villager.getVehicle() instanceof BenchSeatEntity) villager.stopRiding();
    }

    /**
     * Aims the worker's gaze 1.2 blocks ahead along the seat's yaw and 0.15 below eye level, as if
     * looking at food in front of it; the aim is applied only while riding a bench seat.
     */
    private void focusOnSeatedMeal() {
        if (!(villager.getVehicle() instanceof BenchSeatEntity seat)) return;
        Vec3 forward = Vec3.directionFromRotation(0.0F, seat.getYRot());
        WorkerWorkAttention.focus(villager,
                villager.getEyePosition().add(forward.scale(1.2D)).add(0.0D, -0.15D, 0.0D),
                false);
    }

    private void finishEating() {
        WorkerWorkAttention.release(villager);
        FoodProperties food = eatingFood.getFoodProperties(villager);
        // Diet variety and whether this food counts toward it are read before eating, so
        // onMealConsumed gets the values from before the meal.
        int varietyBefore = WorkerDietManager.benefitVariety(villager);
        boolean contributedVariety = WorkerDietManager.provisionFoods(villager).contains(eatingFood.getItem());
        // Hunger is restored only if the provision could actually be removed from the worker's
        // inventory; otherwise the meal just ends.
        if (food != null && WorkerInventoryManager.consumeProvision(villager.getUUID(), eatingFood)) {
            // The leftover item comes from using up a copy; if that gives nothing, the food's
            // usingConvertsTo item is used instead.
            ItemStack remainder = eatingFood.copy().finishUsingItem(villager.level(), villager);
            if (remainder.isEmpty()) remainder = food.usingConvertsTo().map(ItemStack::copy).orElse(ItemStack.EMPTY);
            WorkerHungerManager.eat(villager, food);
            if (contributedVariety) WorkerDietManager.onMealConsumed(villager, eatingFood, varietyBefore);
            if (!remainder.isEmpty()) {
                int added = WorkerInventoryManager.add(villager.getUUID(), remainder);
                // Whatever does not fit is dropped; for example, a leftover of 1 with 0 added
                // spawns 1 item at the worker.
                if (added < remainder.getCount()) villager.spawnAtLocation(remainder.copyWithCount(remainder.getCount() - added));
            }
        }
        if (villager.isUsingItem()) villager.releaseUsingItem();
        villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        villager.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        eating = false; eatingFood = ItemStack.EMPTY; eatingTicks = eatingDuration = 0;
    }

    /**
     * Only runs on the ticks WorkerMeal.crunchAt allows. The five particle offsets and velocities
     * are rotated by the worker's pitch and yaw, with 0.017453292 turning degrees into radians, so
     * the crumbs appear at the mouth. The sound volume is 0.5 or 1.0.
     */
    private void playEatingEffects(ServerLevel level) {
        if (!WorkerMeal.crunchAt(eatingTicks, eatingDuration) || eatingFood.isEmpty()) return;
        for (int index = 0; index < 5; index++) {
            Vec3 velocity = new Vec3((villager.getRandom().nextFloat() - 0.5D) * 0.1D,
                    villager.getRandom().nextFloat() * 0.1D + 0.1D, 0.0D)
                    .xRot(-villager.getXRot() * 0.017453292F)
                    .yRot(-villager.getYRot() * 0.017453292F);
            double forward = -villager.getRandom().nextFloat() * 0.6D - 0.3D;
            Vec3 position = new Vec3((villager.getRandom().nextFloat() - 0.5D) * 0.3D, forward, 0.6D)
                    .xRot(-villager.getXRot() * 0.017453292F)
                    .yRot(-villager.getYRot() * 0.017453292F)
                    .add(villager.getX(), villager.getEyeY(), villager.getZ());
            // With a count of 0, sendParticles treats the x, y and z values as a direction scaled
            // by the final speed argument of 1.0.
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, eatingFood),
                    position.x, position.y, position.z,
                    0, velocity.x, velocity.y + 0.05D, velocity.z, 1.0D);
        }
        villager.playSound(villager.getEatingSound(eatingFood),
                0.5F + 0.5F * villager.getRandom().nextInt(2),
                (villager.getRandom().nextFloat() - villager.getRandom().nextFloat()) * 0.2F + 1.0F);
    }

    private StorageTarget findFoodStorage() {
        if (!(villager.level() instanceof ServerLevel level)) return null;
        // A pantry qualifies only if it holds usable food and the worker is already at it or a
        // path to it exists.
        EstatePantryBlockEntity.PantryAccess pantry = EstatePantryBlockEntity.findClosest(villager,
                access -> containsUsableFood(access.container(), true)
                        && (FieldAccessValidator.isAtStorageInteractionPosition(
                        villager, access.position())
                        || FieldAccessValidator.createStoragePath(
                        villager, access.position()) != null));
        if (pantry != null) return new StorageTarget(pantry.position(), pantry.container(), true);

        for (BlockPos fieldPos : AssignedWorkerManager.getAssignedFieldPositions(villager, level)) {
            if (level.hasChunkAt(fieldPos) && level.getBlockEntity(fieldPos) instanceof FieldFlagBlockEntity field) {
                // The list is iterated as a copy because removeLinkedStorage changes the field's
                // linked storage list inside this loop.
                for (BlockPos storagePos : List.copyOf(field.getLinkedStoragePositions())) {
                    // Storage in unloaded chunks is skipped but stays linked; only a position with
                    // no container is unlinked.
                    if (!level.hasChunkAt(storagePos)) continue;
                    Container container = getContainer(level, storagePos);
                    if (container == null) { field.removeLinkedStorage(storagePos); continue; }
                    if (containsUsableFood(container, false)
                            && (FieldAccessValidator.isAtStorageInteractionPosition(villager, storagePos)
                            || FieldAccessValidator.createStoragePath(villager, storagePos) != null)) {
                        // Marks the link as reachable before returning the first match, which
                        // follows field order and then link order.
                        field.setStorageAccessible(storagePos, true);
                        return new StorageTarget(storagePos, container, false);
                    }
                }
            }
        }
        return null;
    }
    /**
     * Pantries use the plain safety check, while field storage uses mayTakeFromStorage. A new food
     * type for an empty unlocked slot qualifies at once. Otherwise a stack must fit into
     * provisions, and in restock mode its type must also need a refill.
     */
    private boolean containsUsableFood(Container container, boolean pantry) {
        if (WorkerInventoryManager.hasEmptyUnlockedProvisionSlot(villager)
                && containsNewProvisionFoodType(container, pantry)) return true;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if ((pantry ? WorkerHungerManager.isSafeFood(villager, stack)
                    : WorkerHungerManager.mayTakeFromStorage(villager, stack))
                    && WorkerInventoryManager.canAddProvision(villager, stack)
                    && (!restocking || needsFoodTypeRefill(stack))) return true;
        }
        return false;
    }
    /**
     * The first unlocked provision slot holding the same item decides the result. Carrying 1 bread
     * with a stack size of 64 gives true, carrying 2 gives false, and carrying none gives false. A
     * food whose stack size is 1 never qualifies, since 1 is not below 1.
     */
    private boolean needsFoodTypeRefill(ItemStack food) {
        Container inventory = WorkerInventoryManager.get(villager.getUUID());
        int end = WorkerInventoryManager.PROVISIONS_START + WorkerInventoryManager.unlockedProvisionSlots(villager);
        for (int slot = WorkerInventoryManager.PROVISIONS_START; slot < end; slot++) {
            ItemStack carried = inventory.getItem(slot);
            if (carried.is(food.getItem())) {
                return carried.getCount() <= 1
                        && carried.getCount() < carried.getMaxStackSize();
            }
        }
        return false;
    }
    /**
     * Extra carried food goes back first, before room is counted. For example, a maximum of 16
     * with 10 carried leaves room for 6. The first pass takes only new food types; the second
     * takes any type, but only if room remains and no empty slot could be filled with a new type.
     */
    private void takeProvisions(Container container, boolean pantry) {
        WorkerInventoryManager.removeDuplicateProvisionSlots(villager); returnExtraCarryFood(container);
        int room = WorkerInventoryManager.maxProvisionCount(villager) - WorkerInventoryManager.provisionCount(villager.getUUID());
        if (room <= 0) return;
        room -= takeProvisionPass(container, pantry, room, true);
        if (room > 0 && (!WorkerInventoryManager.hasEmptyUnlockedProvisionSlot(villager)
                || !containsNewProvisionFoodType(container, pantry))) {
            takeProvisionPass(container, pantry, room, false);
        }
        WorkerInventoryManager.save(villager.getUUID());
        container.setChanged();
    }
    private int takeProvisionPass(Container container, boolean pantry, int room,
                                  boolean newFoodTypesOnly) {
        int takenTotal = 0;
        // Stops once takenTotal reaches room. Each stack is offered up to the room left, and only
        // what addProvision accepted is removed from the container.
        for (int slot = 0; slot < container.getContainerSize() && takenTotal < room; slot++) {
            ItemStack stack = container.getItem(slot);
            if (!(pantry ? WorkerHungerManager.isSafeFood(villager, stack)
                    : WorkerHungerManager.mayTakeFromStorage(villager, stack))) continue;
            if (newFoodTypesOnly && WorkerInventoryManager.hasProvisionFoodType(villager, stack)) continue;
            int taken = WorkerInventoryManager.addProvision(villager,
                    stack.copyWithCount(Math.min(room - takenTotal, stack.getCount())));
            if (taken > 0) { container.removeItem(slot, taken); takenTotal += taken; }
        }
        return takenTotal;
    }
    private boolean containsNewProvisionFoodType(Container container, boolean pantry) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if ((pantry ? WorkerHungerManager.isSafeFood(villager, stack)
                    : WorkerHungerManager.mayTakeFromStorage(villager, stack))
                    && !WorkerInventoryManager.hasProvisionFoodType(villager, stack)) return true;
        }
        return false;
    }

    private void returnExtraCarryFood(Container container) {
        Container inventory = WorkerInventoryManager.get(villager.getUUID()); boolean changed = false;
        // Inventory slots 6 to 9 hold extra carried items; food that is not a field supply goes back to storage.
        for (int slot = WorkerInventoryManager.CARRY_START; slot < WorkerInventoryManager.USED_SIZE; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!WorkerHungerManager.isSafeFood(villager, stack) || isFieldCarryItem(stack)) continue;
            // Inserts a copy the way a hopper would; the remainder is the part that did not fit,
            // so returned counts what actually went in.
            ItemStack remainder = HopperBlockEntity.addItem(null, container, stack.copy(), Direction.UP);
            int returned = stack.getCount() - remainder.getCount();
            if (returned <= 0) continue;
            // Shrinks the inventory's own stack in place and then sets an empty slot explicitly.
            stack.shrink(returned);
            if (stack.isEmpty()) inventory.setItem(slot, ItemStack.EMPTY);
            changed = true;
        }
        if (changed) {
            inventory.setChanged();
            container.setChanged();
        }
    }
    private boolean isFieldCarryItem(ItemStack stack) {
        return FieldCrop.isFieldSupply(stack);
    }

    /**
     * True only when the first usable provision passes the safety check, which is the same check
     * beginEating uses.
     */
    private boolean hasUsableProvision() {
        return WorkerHungerManager.isSafeFood(villager, WorkerInventoryManager.firstUsableProvision(villager));
    }

    private Container getContainer(ServerLevel level, BlockPos position) {
        return StorageContainerResolver.resolve(level, position);
    }

    /**
     * Erasing the brain's walk target, look target and unreachable-target memories each tick keeps
     * vanilla villager behaviour from steering against this goal.
     */
    private void clearVanillaMovement() {
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        villager.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        villager.getBrain().eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    private record StorageTarget(BlockPos position, Container container, boolean pantry) {
        /**
         * A target turns invalid once its container is empty, which makes tick search again at
         * once.
         */
        private boolean isValid() { return !container.isEmpty(); }
    }
}
