/*
 * Runs a hired farmer villager's field work as one AI goal. canUse and tick call findTask, which
 * checks the villager's assigned field flags in a fixed order: tool repair, crop clearing,
 * irrigation, tilling, planting, bone meal, drop collection, harvest, then deposits. It returns
 * one Task record. The goal claims exclusive targets through the shared claim manager, paths to
 * the work or storage spot, and waits until it faces the target and any container has been open
 * long enough. Then completeTask acts, and the next task is planned at once without leaving the
 * goal. Per-villager state persists between tasks; field-wide facts live on the flag block
 * entities, and updateIdleStatus explains idleness when nothing is found.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.CropCultivation;
import com.dravirel.manorfolk.field.FieldAccessValidator;
import com.dravirel.manorfolk.field.FieldCrop;
import com.dravirel.manorfolk.field.FieldIrrigationPlanner;
import com.dravirel.manorfolk.field.SeasonCompatibility;
import com.dravirel.manorfolk.field.StorageContainerResolver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Per-villager state persists between tasks: local unreachable sets, path failure counts, the
 * harvest and bone meal cycle flags, and the claimed planting revision. workingInPlace exposes
 * whether the villager currently stands at its task spot.
 */
public class ManorfolkFarmerGoal extends Goal implements WorkerStationaryWork {
    private static final int FIELD_RADIUS = FieldFlagBlockEntity.FIELD_RADIUS;
    /**
     * Horizontal radius of the fallback block scan in findAssignedFlags. The vertical span is a
     * quarter of it, 18 / 4 = 4 by integer division, so the scan box is 37 by 9 by 37 blocks.
     */
    private static final int FLAG_SEARCH_RADIUS = 18;
    private static final double WALK_SPEED = 0.55;
    private static final int WORK_DELAY_TICKS = 12;
    /**
     * Bone meal carry cap. Pickups top the carried amount up to this value, anything above it
     * leads to a DEPOSIT_EXCESS_BONE_MEAL task, and remainingCarryCapacityFor uses it to limit
     * bone meal drops.
     */
    private static final int MAX_CARRIED_BONE_MEAL = 64;
    /**
     * Number of findTask calls skipped between rechecks of blocked ground and storage. Because the
     * counter is post-decremented, a value of 5 makes the recheck run on every sixth call.
     */
    private static final int ACCESS_RECHECK_CYCLES = 5;
    /**
     * Consecutive null paths to the same target and task type before the task is abandoned.
     * Earlier failures only wait PATH_RETRY_TICKS and try again.
     */
    private static final int PATH_FAILURE_LIMIT = 3;
    private static final int PATH_RETRY_TICKS = 10;
    /**
     * Ticks a storage container is held open before its storage task completes, counted only on
     * in-place, facing ticks.
     */
    private static final int DEPOSIT_ANIMATION_TICKS = 30;

    private final Villager villager;
    private Task task;
    /**
     * UUID of the item entity picked by findCollectHarvestTask. It is kept outside the Task record
     * so tick can look the entity up each tick and drop the task once it is gone.
     */
    private UUID collectionTarget;
    /**
     * Refreshed every tick from isReadyToWork; workingInPlace reports it only while a task exists.
     */
    private boolean inPlace;
    /**
     * Item entities whose route failed, mapped to the game time after which they may be targeted
     * again, 200 ticks after the failure.
     */
    private final Map<UUID, Long> unreachableDrops = new HashMap<>();
    /**
     * Number of canUse calls to skip before searching. Each call decrements it, so setting 40
     * skips 40 searches; stop and failCurrentRoute raise it too.
     */
    private int cooldown;
    /**
     * Ticks tick waits before acting. It is set after every completed task and after a failed path
     * attempt.
     */
    private int workDelay;
    /**
     * Diet-supported farmer level recorded at start; any change during the task ends it, so the
     * next task is planned under the new level.
     */
    private int plannedBenefitLevel;
    private int depositAnimationTicks;
    private BlockPos animatedStoragePos;
    /**
     * Both flags are reset and refilled on every findTask; hasPlantingWork decides whether
     * harvested food is reserved for hunger.
     */
    private boolean hasPlantingWork;
    private boolean hasTillingWork;
    /**
     * True from the first harvest task until findTask finds nothing left to harvest or deposit.
     * While it is true, bone meal tasks are not looked for, so a harvest cycle finishes before
     * crops are fertilised again.
     */
    private boolean harvestCycleActive;
    /**
     * Set once bone meal is carried, so pickups are not repeated every plan even after some is
     * used. It is cleared only when a harvest cycle ends.
     */
    private boolean boneMealSupplyLoaded;
    /**
     * Guards suppressVanillaGoals so the goal lists are stripped once per goal instance.
     */
    private boolean vanillaGoalsSuppressed;
    /**
     * Post-decremented counter for recheckInaccessibleTargets; starts at zero, so the first
     * findTask runs a recheck.
     */
    private int accessRecheckCooldown;
    /**
     * Target and task type of the last null path. They let recordPathFailure count repeats for the
     * same target only.
     */
    private BlockPos failedPathTarget;
    private TaskType failedPathType;
    /**
     * Planting revision of the field when the current task was claimed; tick ends the task when
     * the field reports a different revision.
     */
    private int plannedFieldRevision;
    private int failedPathAttempts;
    /**
     * Crops the worked fields still need planted, refilled by findTask. Seeds of these crops are
     * kept back from ordinary deposits by shouldDepositCarryStack.
     */
    private final EnumSet<FieldCrop> plantingCrops = EnumSet.noneOf(FieldCrop.class);
    /**
     * Targets this villager failed to reach. They are skipped only for this villager, whereas the
     * field's own inaccessible marks apply to every assigned worker.
     */
    private final Set<BlockPos> locallyInaccessibleGround = new HashSet<>();
    private final Set<BlockPos> locallyInaccessibleStorage = new HashSet<>();
    /**
     * Anvils whose route failed, mapped to the game time when they may be tried again, 600 ticks
     * after the failure.
     */
    private final Map<BlockPos, Long> unreachableAnvils = new HashMap<>();
    /**
     * Status left by the last findToolRepairTask when a repair is needed but cannot start.
     * updateIdleStatus shows it in place of WAITING_FOR_CROPS.
     */
    private WorkerStatus repairProblem;
    /**
     * Watches movement toward the current target; when its tick returns true the route is treated
     * as failed.
     */
    private final WorkerPathProgress pathProgress = new WorkerPathProgress();

    @Override
    public boolean workingInPlace() {
        return this.inPlace && this.task != null;
    }

    public ManorfolkFarmerGoal(Villager villager) {
        this.villager = villager;
        // Holding MOVE, LOOK, JUMP and TARGET makes the goal selector keep other goals with these
        // flags from running at the same time.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP, Goal.Flag.TARGET));
    }

    /**
     * The checks run in a fixed order, so the status shown is the first blocking reason: not
     * hired, another job, unpaid, release pending, wrong profession, missing bed. At night only an
     * end-of-day deposit may start. Otherwise the cooldown throttles findTask, an empty search
     * waits 40 calls, and a lost claim race retries on the next call.
     */
    @Override
    public boolean canUse() {
        if (this.villager.level().isClientSide || this.villager.isTrading()) {
            return false;
        }
        if (!WorkerEmploymentManager.isHired(this.villager)) {
            WorkerStatusManager.set(this.villager, WorkerStatus.UNASSIGNED);
            return false;
        }
        // Lumberjack or shepherd assignments take precedence, and no status is set here, leaving
        // the status to those goals.
        if (LumberjackAssignmentManager.hasAssignment(this.villager) || ShepherdAssignmentManager.hasAssignment(this.villager)) {
            return false;
        }
        if (!WorkerEmploymentManager.canWork(this.villager)) {
            WorkerStatusManager.set(this.villager, WorkerStatus.UNPAID);
            WorkerHeldItemManager.cancel(this.villager);
            return false;
        }
        if (WorkerReleaseManager.isPending(this.villager)) {
            WorkerStatusManager.set(this.villager, WorkerStatus.RELEASE_PENDING);
            return false;
        }
        if (!isFarmer()) {
            WorkerStatusManager.set(this.villager,
                    AssignedWorkerManager.hasPersistentAssignments(this.villager)
                            ? WorkerStatus.WRONG_PROFESSION
                            : WorkerStatus.UNASSIGNED);
            return false;
        }
        if (!WorkerBedAssignmentManager.meetsBedRequirementForWork(this.villager)) {
            WorkerStatusManager.set(this.villager, WorkerStatus.MISSING_BED);
            WorkerHeldItemManager.cancel(this.villager);
            return false;
        }
        // Night work is limited to one end-of-day deposit of seeds, produce and bone meal. If
        // nothing qualifies, the villager rests, but a stored MISSING_BED status is not
        // overwritten.
        if (shouldRestForNight()) {
            this.task = findEndOfDayDepositTask();
            if (this.task != null && claimTask(this.task)) {
                updateTaskStatus(this.task);
                suppressVanillaGoals();
                return true;
            }
            this.task = null;
            if (WorkerStatusManager.get(this.villager) != WorkerStatus.MISSING_BED) {
                WorkerStatusManager.set(this.villager, WorkerStatus.RESTING);
            }
            return false;
        }
        // Post-decrement compares the old value: a cooldown of 40 blocks 40 calls, and the counter
        // then goes negative while searches run, which still passes this check.
        if (this.cooldown-- > 0) {
            return false;
        }

        this.task = findTask();
        if (this.task == null) {
            this.cooldown = 40;
            return false;
        }
        // Another worker holds this exact target and type; cooldown 1 lets the next call plan
        // again, when the claimed spot is skipped.
        if (!claimTask(this.task)) {
            this.task = null;
            this.cooldown = 1;
            return false;
        }
        updateTaskStatus(this.task);

        // Vanilla goals are removed only once a task is actually claimed, so an idle farmer keeps
        // its normal behaviour until there is work.
        suppressVanillaGoals();
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.villager.isTrading()) {
            return false;
        }
        if (!WorkerEmploymentManager.isHired(this.villager) || !WorkerEmploymentManager.canWork(this.villager)) {
            WorkerStatusManager.set(this.villager, WorkerEmploymentManager.isHired(this.villager)
                    ? WorkerStatus.UNPAID
                    : WorkerStatus.UNASSIGNED);
            return false;
        }
        if (WorkerReleaseManager.isPending(this.villager)) {
            WorkerStatusManager.set(this.villager, WorkerStatus.RELEASE_PENDING);
            return false;
        }
        if (!WorkerBedAssignmentManager.meetsBedRequirementForWork(this.villager)) {
            WorkerStatusManager.set(this.villager, WorkerStatus.MISSING_BED);
            return false;
        }
        if (shouldRestForNight()
                && (this.task == null || this.task.type != TaskType.END_OF_DAY_DEPOSIT)) {
            if (WorkerStatusManager.get(this.villager) != WorkerStatus.MISSING_BED) {
                WorkerStatusManager.set(this.villager, WorkerStatus.RESTING);
            }
            return false;
        }
        return this.task != null && isFarmer() && !this.villager.level().isClientSide;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        // Remember the diet level; tick() stops the task when it changes.
        this.plannedBenefitLevel = WorkerDietManager.supportedFarmerLevel(this.villager);
        // The task's item is shown in hand before the first path is requested.
        updateHeldItem();
        moveToNextTarget();
    }

    @Override
    public void stop() {
        WorkerAnvilWork.cancel(this.villager);
        WorkerWorkAttention.release(this.villager);
        releaseTask(this.task);
        closeAnimatedStorage();
        this.task = null;
        this.inPlace = false;
        this.harvestCycleActive = false;
        this.depositAnimationTicks = 0;
        resetPathFailures();
        this.villager.getNavigation().stop();
        updateHeldItem();
        this.cooldown = Math.max(this.cooldown, 5);
    }

    @Override
    public void tick() {
        if (!(this.villager.level() instanceof ServerLevel level) || this.task == null) {
            return;
        }

        // The field's season state is refreshed every tick before the revision and season checks
        // below read it.
        this.task.field.refreshSeasonContext();
        if (this.task.type == TaskType.COLLECT_HARVEST && this.collectionTarget != null && collectionItem(level) == null) {
            stop();
            return;
        }
        // A changed revision means the task was planned against an older state of the field, so it
        // is dropped and planned again.
        if (this.task.field.getPlantingRevision() != this.plannedFieldRevision) {
            stop();
            return;
        }
        int benefitLevel = WorkerDietManager.supportedFarmerLevel(this.villager);
        if (benefitLevel != this.plannedBenefitLevel) {
            stop();
            return;
        }
        // Walk, look and unreachable-walk memories are erased every tick so no brain-driven target
        // competes with this goal's navigation.
        clearVanillaWorkMemory();
        // Keeps this villager's claim on the exclusive target alive for as long as the task runs.
        refreshTaskClaim(this.task);
        updateHeldItem();
        this.inPlace = isReadyToWork(this.task);
        Vec3 lookTarget = attentionTarget(this.task);
        WorkerWorkAttention.focus(this.villager, lookTarget, this.inPlace);

        // The delay set after a completed task or failed path is spent here before any movement or
        // action.
        if (this.workDelay > 0) {
            this.workDelay--;
            return;
        }

        // Not yet in place: anvil work stops and any open container closes. pathProgress decides
        // whether the route has stalled, and a new path is requested only once navigation has
        // finished.
        if (!this.inPlace) {
            WorkerAnvilWork.cancel(this.villager);
            closeAnimatedStorage(level);
            // Storage-like tasks, including anvil repair, are tracked toward chestPos; field tasks
            // toward workPos.
            if (this.pathProgress.tick(this.villager, approachesLikeStorage(this.task) ? this.task.chestPos : this.task.workPos)) {
                failCurrentRoute(level);
                return;
            }
            if (this.villager.getNavigation().isDone()) {
                moveToNextTarget();
            }
            return;
        }

        // In place: movement is halted, and nothing happens until the villager faces the look
        // target.
        this.villager.getNavigation().stop();
        if (!WorkerWorkAttention.isFacing(this.villager, lookTarget)) {
            return;
        }
        // Storage tasks stay here for the DEPOSIT_ANIMATION_TICKS countdown while the container is
        // shown open.
        if (isStorageTask(this.task) && !tickStorageAnimation(level, this.task)) {
            return;
        }

        // Anvil repair spans several ticks. The first in-place tick starts it with the tool that
        // needs repair, later ticks advance it, and completion runs only on the tick
        // WorkerAnvilWork.tick reports done.
        if (this.task.type == TaskType.ANVIL_REPAIR) {
            if (!WorkerAnvilWork.active(this.villager)) {
                WorkerAnvilWork.start(this.villager, this.task.chestPos, WorkerToolMaintenanceManager.repairTool(this.villager));
                return;
            }
            if (!WorkerAnvilWork.tick(this.villager, level, this.task.chestPos)) {
                return;
            }
            WorkerAnvilWork.cancel(this.villager);
        }

        // The reference is kept because this.task is replaced below. The claim is released only
        // after the action, so no other worker can take the spot mid-action.
        Task completedTask = this.task;
        completeTask(level, completedTask);
        releaseTask(completedTask);
        closeAnimatedStorage(level);
        this.workDelay = workDelayAfter(level, completedTask);
        // The next task is planned at once. A null or unclaimable result ends the goal through
        // stop, which also sets the cooldown.
        this.task = findTask();
        if (this.task == null) {
            stop();
            return;
        }
        if (!claimTask(this.task)) {
            this.task = null;
            stop();
            return;
        }
        updateTaskStatus(this.task);
        moveToNextTarget();
    }

    private boolean isFarmer() {
        return this.villager.getVillagerData().getProfession() == VillagerProfession.FARMER;
    }

    private boolean shouldRestForNight() {
        // A sleeping villager counts as resting even in daytime; either case limits work to
        // end-of-day deposits.
        return this.villager.isSleeping() || this.villager.level().isNight();
    }

    private void suppressVanillaGoals() {
        // Runs once per goal instance. It removes every goal except this one and the listed worker
        // goals, clears all target goals and turns off loot pickup, so drops are gathered only
        // through this goal's collection tasks. Nothing here restores the removed goals.
        if (this.vanillaGoalsSuppressed) {
            return;
        }
        this.villager.goalSelector.removeAllGoals(goal -> goal != this
                && !(goal instanceof ManorfolkLumberjackGoal)
                && !(goal instanceof ManorfolkShepherdGoal)
                && !(goal instanceof ManorfolkWorkerHoldGoal)
                && !(goal instanceof ManorfolkWorkerReleaseGoal)
                && !(goal instanceof ManorfolkWorkerHungerGoal)
                && !(goal instanceof ManorfolkWorkerIdleGoal)
                && !(goal instanceof ManorfolkWorkerSocialGoal));
        this.villager.targetSelector.removeAllGoals(goal -> true);
        this.villager.setCanPickUpLoot(false);
        clearVanillaWorkMemory();
        this.vanillaGoalsSuppressed = true;
    }

    private void clearVanillaWorkMemory() {
        this.villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        this.villager.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        this.villager.getBrain().eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    private boolean isReadyToWork(Task candidate) {
        // Collection is ready when the target item can be picked up from here; a vanished drop
        // gives a null item to canPickUp. Anvil tasks use the anvil's own standing check. Other
        // storage-like tasks check the storage interaction spot of chestPos, and field tasks the
        // work interaction spot of workPos.
        if (candidate.type == TaskType.COLLECT_HARVEST
                && this.villager.level() instanceof ServerLevel level) {
            return WorkerItemPickup.canPickUp(this.villager, collectionItem(level));
        }
        if (candidate.type == TaskType.ANVIL_REPAIR) {
            return WorkerAnvilWork.atAnvil(this.villager, candidate.chestPos);
        }
        return approachesLikeStorage(candidate)
                ? FieldAccessValidator.isAtStorageInteractionPosition(this.villager, candidate.chestPos)
                : FieldAccessValidator.isAtWorkInteractionPosition(this.villager, candidate.workPos);
    }

    private void moveToNextTarget() {
        // Picks a path builder by task type: the anvil path, a storage path to chestPos, a pickup
        // path to the item entity, or a field path to workPos. A null path counts as a failure for
        // that target and type. A path that is found clears the count and, for storage tasks,
        // marks the container accessible on the field again.
        if (this.task == null || !(this.villager.level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos moveTarget = this.task.workPos;
        if (isReadyToWork(this.task)) {
            resetPathFailures();
            this.villager.getNavigation().stop();
            return;
        }
        // When stepIn reports true no path is requested on this call.
        if (this.task.type == TaskType.ANVIL_REPAIR && WorkerAnvilWork.stepIn(this.villager, this.task.chestPos)) {
            return;
        }
        Path path = this.task.type == TaskType.ANVIL_REPAIR
                ? WorkerAnvilWork.path(this.villager, this.task.chestPos)
                : approachesLikeStorage(this.task)
                ? FieldAccessValidator.createStoragePath(this.villager, this.task.chestPos)
                : this.task.type == TaskType.COLLECT_HARVEST
                ? WorkerItemPickup.path(this.villager, collectionItem(level))
                : FieldAccessValidator.createPath(this.villager, moveTarget);
        if (path == null) {
            this.villager.getNavigation().stop();
            recordPathFailure(this.task);
            // With a limit of 3, the first and second null paths set workDelay to 10 and retry;
            // the third abandons the route through failCurrentRoute.
            if (this.failedPathAttempts >= PATH_FAILURE_LIMIT) {
                failCurrentRoute(level);
            } else {
                this.workDelay = PATH_RETRY_TICKS;
            }
            return;
        }
        resetPathFailures();
        if (isStorageTask(this.task)) {
            this.task.field.setStorageAccessible(this.task.chestPos, true);
        }
        this.villager.getNavigation().moveTo(path, WALK_SPEED);
    }

    private void failCurrentRoute(ServerLevel level) {
        // Drops the task and records its target as unreachable, so the next findTask skips it. The
        // claim is released first, and the cooldown of 20 delays the next search in canUse.
        Task failedTask = this.task;
        this.villager.getNavigation().stop();
        releaseTask(failedTask);
        closeAnimatedStorage(level);
        this.task = null;
        resetPathFailures();
        markTaskUnreachable(level, failedTask);
        this.cooldown = 20;
    }

    private void recordPathFailure(Task failedTask) {
        // Counts consecutive failures only while the target position and task type stay the same.
        // A different target or type restarts the count at 1, so alternating targets never reach
        // the limit together.
        if (this.failedPathTarget == null || !this.failedPathTarget.equals(failedTask.workPos) || this.failedPathType != failedTask.type) {
            this.failedPathTarget = failedTask.workPos;
            this.failedPathType = failedTask.type;
            this.failedPathAttempts = 1;
            return;
        }
        this.failedPathAttempts++;
    }

    private void resetPathFailures() {
        this.failedPathTarget = null;
        this.failedPathType = null;
        this.failedPathAttempts = 0;
    }

    private Task findTask() {
        // Returns the first task found in a fixed order: end-of-day deposit at night, tool repair,
        // crop clearing, irrigation, tilling, planting, bone meal, excess bone meal, drop
        // collection, harvest, then deposits. Each stage loops over the flags sorted by distance,
        // so a nearer field wins within a stage but not across stages. It also refills
        // hasPlantingWork, hasTillingWork and plantingCrops, and sets a status when it returns
        // null.
        if (!(this.villager.level() instanceof ServerLevel level)) {
            return null;
        }

        List<FieldFlagBlockEntity> flags = findAssignedFlags(level);
        this.hasPlantingWork = false;
        this.hasTillingWork = false;
        this.plantingCrops.clear();
        WorkerInventoryManager.organizeEquipment(this.villager.getUUID());
        if (flags.isEmpty()) {
            WorkerStatusManager.set(this.villager, WorkerStatus.NO_FIELD);
            return null;
        }
        // The recheck runs before any finder, so targets that became reachable again are usable in
        // this search.
        recheckInaccessibleTargets(level, flags);
        if (shouldRestForNight()) {
            return findEndOfDayDepositTask(level, flags);
        }
        Task repair = findToolRepairTask(level, flags);
        if (repair != null) return repair;

        // Clearing has priority over all other field work. A field that is clearing and has no
        // reachable crop left falls through, and later stages skip it.
        for (FieldFlagBlockEntity flag : flags) {
            flag.refreshSeasonContext();
            if (flag.isClearingCrops()) {
                Task clear = findClearCropTask(level, flag);
                if (clear != null) {
                    return clear;
                }
            }
        }

        for (FieldFlagBlockEntity flag : flags) {
            // Fields that are clearing or fallow, or whose rotation has no available crop, get no
            // irrigation work.
            if (flag.isClearingCrops()
                    || flag.isFallow()
                    || flag.getCropRotation().stream().noneMatch(FieldCrop::isAvailable)) {
                continue;
            }

            // An empty bucket occupies the single bucket slot, so it goes back to storage
            // before a filled one can be fetched, and once no spot needs water.
            if (WorkerInventoryManager.hasBucket(this.villager.getUUID(), Items.BUCKET)) {
                BlockPos bucketStorage = findStorageAccepting(level, flag, new ItemStack(Items.BUCKET));
                if (bucketStorage != null) {
                    return createTask(flag, TaskType.DEPOSIT_EMPTY_BUCKET, bucketStorage, bucketStorage);
                }
            }
            // First storage holding a water bucket, or null; it matters only when the worker must
            // fetch one.
            BlockPos chestPos = findStorageContainingItem(level, flag, Items.WATER_BUCKET);
            // Each missing water spot is skipped when blocked, already a source, or claimed. The
            // first spot left yields WATER if a filled bucket is carried, or a bucket pickup if
            // the bucket slot is empty and storage has one; otherwise the next spot is tried.
            for (BlockPos waterPos : missingIrrigationWater(level, flag)) {
                if (flag.isGroundPositionInaccessible(waterPos)
                        || this.locallyInaccessibleGround.contains(waterPos)
                        || isWaterSource(level, waterPos)
                        || isClaimedByAnotherWorker(level, TaskType.WATER, waterPos)) {
                    continue;
                }
                if (WorkerInventoryManager.hasBucket(this.villager.getUUID(), Items.WATER_BUCKET)) {
                    return createTask(flag, TaskType.WATER, waterPos, chestPos);
                }
                if (chestPos != null
                        && workerBucket().isEmpty()
                        && containerHasItem(level, chestPos, Items.WATER_BUCKET)) {
                    return createTask(flag, TaskType.PICKUP_WATER_BUCKET, chestPos, chestPos);
                }
            }
        }

        for (FieldFlagBlockEntity flag : flags) {
            // Tilling needs a carried hoe. Without one, the first storage holding a hoe gives
            // PICKUP_HOE. If no storage has one, the next field is tried, and after all fields
            // planting is considered.
            BlockPos chestPos = findStorageContainer(level, flag);
            Task till = findTillTask(level, flag, chestPos);
            this.hasTillingWork = this.hasTillingWork || till != null;
            if (till == null) {
                continue;
            }

            if (hasWorkerHoe()) {
                return till;
            }

            BlockPos hoeStorage = findStorageContainingHoe(level, flag);
            if (hoeStorage != null) {
                return createTask(flag, TaskType.PICKUP_HOE, hoeStorage, hoeStorage);
            }
        }

        for (FieldFlagBlockEntity flag : flags) {
            // The first pass returns the first plant task whose seed is already carried, while
            // recording every crop needing planting. The second pass fetches seeds: a pickup if
            // both carry capacity and inventory room allow, otherwise a general deposit to free
            // room.
            BlockPos chestPos = findStorageContainer(level, flag);
            List<Task> plantTasks = findPlantTasks(level, flag, chestPos);
            this.hasPlantingWork = this.hasPlantingWork || !plantTasks.isEmpty();
            for (Task plant : plantTasks) {
                this.plantingCrops.add(plant.crop);
                if (carriedSeeds(plant.crop) > 0) {
                    return plant;
                }
            }
            for (Task plant : plantTasks) {
                BlockPos seedStorage = findStorageContainingItem(level, flag, plant.crop.seedItem());
                if (seedStorage != null) {
                    ItemStack seedStack = new ItemStack(plant.crop.seedItem());
                    if (remainingCarryCapacityFor(seedStack) > 0
                            && WorkerInventoryManager.canAdd(this.villager.getUUID(), seedStack)) {
                        return createTask(flag, TaskType.PICKUP_SEEDS, seedStorage, seedStorage, plant.crop);
                    }
                    if (hasDepositableCarriedItems()) {
                        Task deposit = findDepositTask(level, flags);
                        if (deposit != null) return deposit;
                    }
                }
            }
        }

        // Runs only when no worked field needs planting.
        if (!this.hasPlantingWork) WorkerHungerManager.reserveHarvestedFood(this.villager, flags);

        if (!this.harvestCycleActive) {
            // Bone meal is considered outside a harvest cycle and only if the villager's level
            // allows it. Bone meal is fetched once until a harvest cycle ends:
            // boneMealSupplyLoaded stops later pickups even after the carried amount drops. A bone
            // meal task is returned only while some is carried.
            for (FieldFlagBlockEntity flag : flags) {
                BlockPos chestPos = findStorageContainer(level, flag);
                Task boneMeal = WorkerLevelManager.canUseBoneMeal(this.villager)
                        ? findBoneMealTask(level, flag, chestPos)
                        : null;
                if (boneMeal == null) continue;

                BlockPos boneMealStorage = findStorageContainingItem(level, flag, Items.BONE_MEAL);
                if (boneMealStorage != null
                        && !this.boneMealSupplyLoaded
                        && carriedBoneMeal() < MAX_CARRIED_BONE_MEAL) {
                    if (WorkerInventoryManager.canAdd(this.villager.getUUID(), new ItemStack(Items.BONE_MEAL))) {
                        return createTask(flag, TaskType.PICKUP_BONE_MEAL, boneMealStorage, boneMealStorage);
                    }
                    if (hasDepositableCarriedItems()) {
                        Task deposit = findDepositTask(level, flags);
                        if (deposit != null) return deposit;
                    }
                }
                if (carriedBoneMeal() > 0) {
                    this.boneMealSupplyLoaded = true;
                    return boneMeal;
                }
            }
        }

        // The found DEPOSIT target is re-typed so completion stores only the amount above the cap;
        // for example, 70 carried deposits 6.
        if (carriedBoneMeal() > MAX_CARRIED_BONE_MEAL) {
            Task deposit = findDepositTask(level, flags, new ItemStack(Items.BONE_MEAL));
            if (deposit != null) return new Task(TaskType.DEPOSIT_EXCESS_BONE_MEAL, deposit.workPos, deposit.chestPos,
                    deposit.crop, deposit.field);
        }

        for (FieldFlagBlockEntity flag : flags) {
            BlockPos chestPos = findStorageContainer(level, flag);
            Task collect = findCollectHarvestTask(level, flag, chestPos);
            if (collect != null) return collect;
        }

        boolean matureCropsRemain = false;
        // A harvest task marks the start of a harvest cycle. Mature crops that cannot be carried
        // are remembered, so the worker deposits first instead of idling.
        for (FieldFlagBlockEntity flag : flags) {
            BlockPos chestPos = findStorageContainer(level, flag);
            Task harvest = findHarvestTask(level, flag, chestPos);
            if (harvest == null) {
                continue;
            }
            matureCropsRemain = true;
            if (canCarryHarvest(harvest.crop)) {
                this.harvestCycleActive = true;
                return harvest;
            }
        }

        if (matureCropsRemain && hasDepositableCarriedItems()) {
            Task deposit = findDepositTask(level, flags);
            if (deposit == null) {
                setStorageBlockedStatus(level, flags);
            }
            return deposit;
        }
        // A full produce load forces a deposit even when no mature crop remains.
        if (carriedCropTotal() >= seedCropCarryCapacity()) {
            Task deposit = findDepositTask(level, flags);
            if (deposit == null) {
                setStorageBlockedStatus(level, flags);
            }
            return deposit;
        }

        // Getting here means no harvest, collection or forced deposit remains. The harvest cycle
        // ends, and bone meal may be fetched again.
        if (this.harvestCycleActive) {
            this.boneMealSupplyLoaded = false;
        }
        this.harvestCycleActive = false;

        if (hasDepositableCarriedItems()) {
            Task deposit = findDepositTask(level, flags);
            if (deposit == null) {
                setStorageBlockedStatus(level, flags);
            }
            return deposit;
        }

        // Nothing to do: the status explaining why is chosen before returning null.
        updateIdleStatus(level, flags);

        return null;
    }

    private Task createTask(FieldFlagBlockEntity flag, TaskType type, BlockPos workPos, BlockPos chestPos) {
        // Tasks without a crop of their own record the field's current crop.
        return createTask(flag, type, workPos, chestPos, flag.getCrop());
    }

    private Task createTask(FieldFlagBlockEntity flag, TaskType type, BlockPos workPos, BlockPos chestPos, FieldCrop crop) {
        return new Task(type, workPos, chestPos, crop, flag);
    }

    private Task findEndOfDayDepositTask() {
        // Night entry used by canUse, which has no flag list yet.
        if (!(this.villager.level() instanceof ServerLevel level)) return null;
        return findEndOfDayDepositTask(level, findAssignedFlags(level));
    }

    private Task findEndOfDayDepositTask(ServerLevel level, List<FieldFlagBlockEntity> flags) {
        // Returns null when nothing end-of-day worthy is carried. Otherwise it picks the first
        // storage that can take those items, searching fields by distance and storages in link
        // order.
        if (!hasEndOfDayCarriedItems()) return null;
        for (FieldFlagBlockEntity flag : flags) {
            for (BlockPos chestPos : findStorageContainers(level, flag)) {
                if (canDepositEndOfDayCarriedItems(level, chestPos)) {
                    return createTask(flag, TaskType.END_OF_DAY_DEPOSIT, chestPos, chestPos);
                }
            }
        }
        return null;
    }

    private Task findDepositTask(ServerLevel level, List<FieldFlagBlockEntity> flags) {
        // General deposit: the first reachable storage that can take at least the stacks
        // shouldDepositCarryStack selects.
        for (FieldFlagBlockEntity flag : flags) {
            for (BlockPos chestPos : findStorageContainers(level, flag)) {
                if (canDepositCarriedItems(level, chestPos)) {
                    return createTask(flag, TaskType.DEPOSIT, chestPos, chestPos);
                }
            }
        }
        return null;
    }

    private Task findDepositTask(ServerLevel level, List<FieldFlagBlockEntity> flags, ItemStack stack) {
        // Deposit for one kind of stack. The caller re-types the task so completion moves only
        // that item.
        for (FieldFlagBlockEntity flag : flags) {
            BlockPos chestPos = findStorageAccepting(level, flag, stack);
            if (chestPos != null) return createTask(flag, TaskType.DEPOSIT, chestPos, chestPos);
        }
        return null;
    }

    private void updateIdleStatus(ServerLevel level, List<FieldFlagBlockEntity> flags) {
        // Picks the status explaining why findTask found nothing. For each field in order: missing
        // water bucket, missing hoe, then missing seeds, each judged only when the field has
        // reachable storage. Then across all fields: clearing stuck, all fallow, season-blocked
        // planting, no storage, blocked ground, repair problem, waiting for crops. STORAGE_FULL is
        // the last case, for carried items or an empty bucket that could not be stored.
        boolean hasStorage = false;
        for (FieldFlagBlockEntity flag : flags) {
            List<BlockPos> chestPositions = findStorageContainers(level, flag);
            // First reachable storage or null; it is passed to the task finders only as the tasks'
            // chestPos.
            BlockPos chestPos = chestPositions.isEmpty() ? null : chestPositions.getFirst();
            hasStorage = hasStorage || !chestPositions.isEmpty();
            if (!flag.isFallow()
                    && !flag.isClearingCrops()
                    && !chestPositions.isEmpty()
                    && hasMissingIrrigationWater(level, flag)
                    && !WorkerInventoryManager.hasBucket(this.villager.getUUID(), Items.WATER_BUCKET)
                    && chestPositions.stream().noneMatch(pos -> containerHasItem(level, pos, Items.WATER_BUCKET))) {
                WorkerStatusManager.set(this.villager, WorkerStatus.MISSING_WATER_BUCKET);
                return;
            }

            if (!chestPositions.isEmpty()
                    && findTillTask(level, flag, chestPos) != null
                    && !hasWorkerHoe()
                    && chestPositions.stream().noneMatch(pos -> containerHasHoe(level, pos))) {
                WorkerStatusManager.set(this.villager, WorkerStatus.MISSING_HOE);
                return;
            }

            List<Task> plantTasks = findPlantTasks(level, flag, chestPos);
            // Seeds count as missing only when no plant task has its seed carried or in any
            // reachable storage of this field.
            if (!chestPositions.isEmpty()
                    && !plantTasks.isEmpty()
                    && plantTasks.stream().noneMatch(plant -> carriedSeeds(plant.crop) > 0
                    || chestPositions.stream().anyMatch(pos -> containerHasSeed(level, pos, plant.crop)))) {
                WorkerStatusManager.set(this.villager, WorkerStatus.MISSING_SEEDS);
                return;
            }
        }

        // A field still clearing here had no clearable target in this search, which is reported as
        // blocked work.
        if (flags.stream().anyMatch(FieldFlagBlockEntity::isClearingCrops)) {
            WorkerStatusManager.set(this.villager, WorkerStatus.WORK_BLOCK_UNREACHABLE);
        } else if (flags.stream().allMatch(FieldFlagBlockEntity::isFallow) && !hasDepositableCarriedItems()) {
            WorkerStatusManager.set(this.villager, WorkerStatus.FALLOW);
        } else if (!hasDepositableCarriedItems()
                && flags.stream().anyMatch(flag -> hasSeasonBlockedPlanting(level, flag))) {
            WorkerStatusManager.set(this.villager, WorkerStatus.WAITING_FOR_SEASON);
        } else if (!hasStorage) {
            // Storage counts as unreachable when some field has links and every linked position is
            // blocked for the field or for this villager; otherwise no link resolves to a
            // container and storage is reported missing.
            boolean unreachableStorage = flags.stream().anyMatch(flag -> flag.hasLinkedStorage()
                    && flag.getLinkedStoragePositions().stream().allMatch(pos -> !flag.isStorageAccessible(pos)
                    || this.locallyInaccessibleStorage.contains(pos)));
            WorkerStatusManager.set(this.villager, unreachableStorage
                    ? WorkerStatus.STORAGE_UNREACHABLE
                    : WorkerStatus.MISSING_STORAGE);
        } else if (!hasDepositableCarriedItems()
                && !WorkerInventoryManager.hasBucket(this.villager.getUUID(), Items.BUCKET)) {
            // Blocked ground, whether known locally or to the field, is reported before the repair
            // problem and the plain wait for crops.
            if (!this.locallyInaccessibleGround.isEmpty()
                    || flags.stream().anyMatch(flag -> !flag.getInaccessibleGroundPositions().isEmpty())) {
                WorkerStatusManager.set(this.villager, WorkerStatus.WORK_BLOCK_UNREACHABLE);
            } else {
                WorkerStatusManager.set(this.villager, this.repairProblem != null
                        ? this.repairProblem
                        : WorkerStatus.WAITING_FOR_CROPS);
            }
        } else {
            WorkerStatusManager.set(this.villager, WorkerStatus.STORAGE_FULL);
        }
    }

    private void setStorageBlockedStatus(ServerLevel level, List<FieldFlagBlockEntity> flags) {
        // Used when a deposit is needed but none was found. Any reachable storage means it is
        // full; otherwise it is unreachable or missing, by the same rule as updateIdleStatus.
        boolean hasStorage =
                flags.stream().anyMatch(flag -> findStorageContainer(level, flag) != null);
        boolean unreachableStorage = flags.stream().anyMatch(flag -> flag.hasLinkedStorage()
                && flag.getLinkedStoragePositions().stream().allMatch(pos -> !flag.isStorageAccessible(pos)
                        || this.locallyInaccessibleStorage.contains(pos)));
        WorkerStatusManager.set(this.villager, hasStorage
                ? WorkerStatus.STORAGE_FULL
                : unreachableStorage ? WorkerStatus.STORAGE_UNREACHABLE : WorkerStatus.MISSING_STORAGE);
    }

    private List<FieldFlagBlockEntity> findAssignedFlags(ServerLevel level) {
        // Prefers the villager's recorded active fields that are in worker range and still list
        // it. Only when none qualify does it scan blocks around the villager for flags assigned to
        // it and register them again. Both paths sort by squared distance and keep at most
        // maxFields, so with a limit of 2 and flags at distances 3, 9 and 5, the flags at 3 and 5
        // are used.
        BlockPos origin = this.villager.blockPosition();
        List<FieldFlagBlockEntity> flags = new ArrayList<>();

        int maxFields = WorkerLevelManager.maxFields(this.villager);
        for (BlockPos fieldPos : WorkerLevelManager.activeFieldPositions(this.villager, level)) {
            if (level.getBlockEntity(fieldPos) instanceof FieldFlagBlockEntity flag
                    && flag.isWithinWorkerRange(origin)
                    && flag.isAssigned(this.villager.getUUID())) {
                flags.add(flag);
            }
        }
        if (!flags.isEmpty()) {
            flags.sort(Comparator.comparingDouble(flag -> flag.getBlockPos().distSqr(origin)));
            return flags.stream().limit(maxFields).toList();
        }

        // The fallback box reaches 18 blocks sideways and 4 up and down, 37 * 9 * 37 = 12321
        // positions, which is why it runs only when the recorded fields give nothing.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-FLAG_SEARCH_RADIUS, -FLAG_SEARCH_RADIUS / 4, -FLAG_SEARCH_RADIUS), origin.offset(FLAG_SEARCH_RADIUS, FLAG_SEARCH_RADIUS / 4, FLAG_SEARCH_RADIUS))) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof FieldFlagBlockEntity flag && flag.isAssigned(this.villager.getUUID())) {
                flags.add(flag);
            }
        }

        flags.sort(Comparator.comparingDouble(flag -> flag.getBlockPos().distSqr(origin)));
        List<FieldFlagBlockEntity> cappedFlags = flags.stream().limit(maxFields).toList();
        // Registers the found flags again, so later searches take the cheaper recorded path.
        cappedFlags.forEach(flag -> AssignedWorkerManager.assign(this.villager, level, flag.getBlockPos()));
        return cappedFlags;
    }

    private BlockPos findStorageContainer(ServerLevel level, FieldFlagBlockEntity flag) {
        List<BlockPos> storages = findStorageContainers(level, flag);
        return storages.isEmpty() ? null : storages.getFirst();
    }

    private List<BlockPos> findStorageContainers(ServerLevel level, FieldFlagBlockEntity flag) {
        // Also prunes links whose block no longer resolves to a container, from the field and from
        // the local blocked set. The loop runs over a copy because removal changes the field's
        // collection. Accessible links not blocked for this villager are returned in link order.
        List<BlockPos> storages = new ArrayList<>();
        for (BlockPos storagePos : List.copyOf(flag.getLinkedStoragePositions())) {
            if (getContainer(level, storagePos) == null) {
                flag.removeLinkedStorage(storagePos);
                this.locallyInaccessibleStorage.remove(storagePos);
            } else if (flag.isStorageAccessible(storagePos) && !this.locallyInaccessibleStorage.contains(storagePos)) {
                storages.add(storagePos);
            }
        }
        return storages;
    }

    private BlockPos findStorageContainingItem(ServerLevel level, FieldFlagBlockEntity flag, Item item) {
        // First reachable storage, in link order, with any slot holding the item.
        return findStorageContainers(level, flag).stream()
                .filter(pos -> containerHasItem(level, pos, item))
                .findFirst()
                .orElse(null);
    }

    private BlockPos findStorageContainingHoe(ServerLevel level, FieldFlagBlockEntity flag) {
        // First reachable storage with any stack in the hoe tag.
        return findStorageContainers(level, flag).stream()
                .filter(pos -> containerHasHoe(level, pos))
                .findFirst()
                .orElse(null);
    }

    private BlockPos findStorageAccepting(ServerLevel level, FieldFlagBlockEntity flag, ItemStack stack) {
        // First reachable storage that WorkerDelivery.canAccept reports can take the stack.
        return findStorageContainers(level, flag).stream()
                .filter(pos -> containerCanAccept(level, pos, stack))
                .findFirst()
                .orElse(null);
    }

    private Task findClearCropTask(ServerLevel level, FieldFlagBlockEntity flag) {
        // Scans the ground one block below the flag, or the custom ground, for a crop block above
        // it. Unloaded spots count as remaining, so clearing does not finish while part of the
        // field is unloaded. Blocked or claimed crops also keep clearing open without giving a
        // task, and finishClearCrops runs only when nothing remains.
        boolean remaining = false;

        for (BlockPos ground : clearingGroundPositions(flag)) {
            BlockPos pos = ground.above();
            if (!level.hasChunkAt(pos)) {
                remaining = true;
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof CropBlock) && FieldCrop.byBlock(state.getBlock()).isEmpty()) continue;
            remaining = true;
            if (flag.isGroundPositionInaccessible(ground)
                    || this.locallyInaccessibleGround.contains(ground)
                    || isClaimedByAnotherWorker(level, TaskType.CLEAR_CROPS, pos)) {
                continue;
            }
            // chestPos is null because clearing uses no storage. A crop block unknown to FieldCrop
            // is recorded as WHEAT, which only feeds the task record.
            return createTask(flag, TaskType.CLEAR_CROPS, pos, null,
                    FieldCrop.byBlock(state.getBlock()).orElse(FieldCrop.WHEAT));
        }

        if (!remaining) flag.finishClearCrops();
        return null;
    }

    private Task findToolRepairTask(ServerLevel level, List<FieldFlagBlockEntity> flags) {
        // Clears repairProblem on every call and drops expired anvil blocks first. For each field
        // with an anvil not blocked, carried materials give ANVIL_REPAIR at once. Otherwise the
        // first loaded, accessible storage with material gives REPAIR_HOE, unless one unit would
        // not fit in the inventory, which ends the search with no problem status. With no anvil
        // the problem is NEEDS_ANVIL; with anvils but no material it is MISSING_REPAIR_MATERIAL.
        this.repairProblem = null;
        if (!WorkerToolMaintenanceManager.needsRepair(this.villager)) return null;
        long now = level.getGameTime();
        this.unreachableAnvils.entrySet().removeIf(entry -> entry.getValue() <= now);
        boolean anyAnvil = false;

        for (FieldFlagBlockEntity flag : flags) {
            BlockPos anvil = WorkerToolMaintenanceManager.findAnvil(level, flag.getBlockPos());
            if (anvil == null || this.unreachableAnvils.containsKey(anvil)) continue;
            anyAnvil = true;

            if (WorkerToolMaintenanceManager.carriedMaterials(this.villager) > 0) {
                return createTask(flag, TaskType.ANVIL_REPAIR, anvil, anvil);
            }

            for (BlockPos pos : flag.getLinkedStoragePositions()) {
                if (!level.hasChunkAt(pos) || !flag.isStorageAccessible(pos) || this.locallyInaccessibleStorage.contains(pos)) continue;
                Container storage = repairStorage(level, pos);
                // A negative slot means this storage holds no usable material.
                int slot = WorkerToolMaintenanceManager.materialSlot(this.villager, storage);
                if (slot >= 0) {
                    if (!WorkerInventoryManager.canAdd(this.villager.getUUID(), storage.getItem(slot).copyWithCount(1))) {
                        return null;
                    }
                    return createTask(flag, TaskType.REPAIR_HOE, pos, pos);
                }
            }
        }
        this.repairProblem = anyAnvil ? WorkerStatus.MISSING_REPAIR_MATERIAL : WorkerStatus.NEEDS_ANVIL;
        return null;
    }

    private Container repairStorage(ServerLevel level, BlockPos pos) {
        // Returns null when the chunk, or for a double chest the other half's chunk, is not
        // loaded, so only a fully loaded container is searched.
        if (!level.hasChunkAt(pos)) return null;
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock
                && state.getValue(BlockStateProperties.CHEST_TYPE) != ChestType.SINGLE
                && !level.hasChunkAt(pos.relative(ChestBlock.getConnectedDirection(state)))) {
            return null;
        }
        return getContainer(level, pos);
    }

    private boolean hasSeasonBlockedPlanting(ServerLevel level, FieldFlagBlockEntity flag) {
        // True when seasons apply and some empty spot on farmland has an available next crop that
        // cannot grow now. It only explains idleness and creates no task.
        if (!flag.isSeasonalActive() || flag.isFallow() || flag.isClearingCrops()) return false;
        for (BlockPos cropPos : fieldCropPositions(flag)) {
            if (!level.hasChunkAt(cropPos)
                    || !level.isEmptyBlock(cropPos)
                    || !CropCultivation.isFarmland(level.getBlockState(cropPos.below()))
                    || !flag.getNextCrop(cropPos.below()).isAvailable()) {
                continue;
            }
            if (!SeasonCompatibility.canGrow(level, cropPos, flag.getNextCrop(cropPos.below()).cropBlock().defaultBlockState())) {
                return true;
            }
        }
        return false;
    }

    private java.util.List<BlockPos> clearingGroundPositions(FieldFlagBlockEntity flag) {
        // Covers the whole square one block below the flag, including the ground under the flag
        // itself, and is not trimmed by maxFieldSize. Clearing therefore reaches spots the worked
        // field may leave out.
        return flag.hasCustomField()
                ? flag.getCustomFieldGroundPositions()
                : BlockPos.betweenClosedStream(
                    flag.getBlockPos().offset(-FIELD_RADIUS, -1, -FIELD_RADIUS),
                    flag.getBlockPos().offset(FIELD_RADIUS, -1, FIELD_RADIUS))
                .map(BlockPos::immutable)
                .toList();
    }

    private Task findHarvestTask(ServerLevel level, FieldFlagBlockEntity flag, BlockPos chestPos) {
        // Harvests the first mature crop of any known kind among the worked spots, whether or not
        // it matches the rotation.
        if (flag.isClearingCrops()) return null;
        for (BlockPos cropPos : fieldCropPositions(flag)) {
            if (isClaimedByAnotherWorker(level, TaskType.HARVEST, cropPos)) continue;

            BlockState state = level.getBlockState(cropPos);
            FieldCrop actualCrop = FieldCrop.byBlock(state.getBlock()).orElse(null);
            if (actualCrop == null || !CropCultivation.isMature(state)) continue;
            return createTask(flag, TaskType.HARVEST, cropPos.immutable(), chestPos, actualCrop);
        }
        return null;
    }

    private Task findBoneMealTask(ServerLevel level, FieldFlagBlockEntity flag, BlockPos chestPos) {
        // Chooses the first known crop on a worked spot that can still take bone meal and can grow
        // in the current season.
        if (flag.isClearingCrops() || flag.isFallow()) return null;
        for (BlockPos cropPos : fieldCropPositions(flag)) {
            if (isClaimedByAnotherWorker(level, TaskType.BONE_MEAL, cropPos)) continue;

            BlockState state = level.getBlockState(cropPos);
            FieldCrop actualCrop = FieldCrop.byBlock(state.getBlock()).orElse(null);
            if (actualCrop == null || !CropCultivation.canBonemeal(level, cropPos, state)
                    || !SeasonCompatibility.canGrow(level, cropPos, state)) continue;
            return createTask(flag, TaskType.BONE_MEAL, cropPos.immutable(), chestPos, actualCrop);
        }
        return null;
    }

    private Task findCollectHarvestTask(ServerLevel level, FieldFlagBlockEntity flag, BlockPos chestPos) {
        // A drop qualifies when it has no pick-up delay, is not blocked, fits the carry limits and
        // its block is not claimed. For each crop spot in order, the drop nearest the villager
        // wins. Its UUID goes to collectionTarget, while workPos only records where the drop was.
        if (!canCarryAnyFieldDrop()) return null;
        this.unreachableDrops.values().removeIf(until -> until <= level.getGameTime());
        for (BlockPos cropPos : fieldCropPositions(flag)) {
            // A one-block box grown by 2.5 on each side is 6 blocks wide, so drops that scattered
            // a little from their crop are still found.
            AABB area = new AABB(cropPos).inflate(2.5);
            List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, area, drop ->
                    !drop.hasPickUpDelay()
                            && !this.unreachableDrops.containsKey(drop.getUUID())
                            && canCarryDrop(drop.getItem())
                            && !isClaimedByAnotherWorker(level, TaskType.COLLECT_HARVEST, drop.blockPosition()));
            items.sort(Comparator.comparingDouble(this.villager::distanceToSqr));
            if (items.isEmpty()) continue;
            ItemEntity item = items.getFirst();
            this.collectionTarget = item.getUUID();
            return createTask(flag, TaskType.COLLECT_HARVEST, item.blockPosition().immutable(), chestPos);
        }
        return null;
    }

    private boolean canCarryDrop(ItemStack stack) {
        // Both the inventory's room and the per-kind carry limit must allow at least one more
        // item.
        if (!WorkerInventoryManager.canAdd(this.villager.getUUID(), stack)) return false;
        return remainingCarryCapacityFor(stack) > 0;
    }

    private boolean canCarryAnyFieldDrop() {
        // Collection is looked for only when either the seed or the produce limit has room.
        return remainingSeedCarryCapacity() > 0 || remainingCropCarryCapacity() > 0;
    }

    private Task findTillTask(ServerLevel level, FieldFlagBlockEntity flag, BlockPos chestPos) {
        // Tills grass, dirt or coarse dirt under an empty crop spot only when the next crop is
        // available and water is within hydration range, so fresh farmland is not left dry.
        if (flag.isClearingCrops() || flag.isFallow()) return null;
        for (BlockPos cropPos : fieldCropPositions(flag)) {
            BlockPos groundPos = cropPos.below();
            if (isClaimedByAnotherWorker(level, TaskType.TILL, groundPos)) continue;

            BlockState ground = level.getBlockState(groundPos);
            if (flag.getNextCrop(groundPos).isAvailable()
                    && level.isEmptyBlock(cropPos)
                    && canBecomeFarmland(ground)
                    && isNearWater(level, groundPos)) {
                return createTask(flag, TaskType.TILL, groundPos.immutable(), chestPos);
            }
        }
        return null;
    }

    private List<Task> findPlantTasks(ServerLevel level, FieldFlagBlockEntity flag, BlockPos chestPos) {
        // Returns every plantable spot, not just the first, so the planting stage can prefer spots
        // whose seeds are already carried and learn every crop still needed.
        List<Task> tasks = new ArrayList<>();
        if (flag.isClearingCrops() || flag.isFallow()) return tasks;
        for (BlockPos cropPos : fieldCropPositions(flag)) {
            if (isClaimedByAnotherWorker(level, TaskType.PLANT, cropPos)
                    || !CropCultivation.canPlant(level, cropPos, flag.getNextCrop(cropPos.below()))
                    || !isNearWater(level, cropPos.below())) continue;

            FieldCrop nextCrop = flag.getNextCrop(cropPos.below());
            if (nextCrop == FieldCrop.FALLOW) continue;
            if (flag.isSeasonalActive()
                    && !SeasonCompatibility.canGrow(level, cropPos, nextCrop.cropBlock().defaultBlockState())) continue;
            tasks.add(createTask(flag, TaskType.PLANT, cropPos.immutable(), chestPos, nextCrop));
        }
        return tasks;
    }

    private boolean isClaimedByAnotherWorker(ServerLevel level, TaskType type, BlockPos position) {
        // Claims are keyed by position and task type name, so a TILL claim on ground and a PLANT
        // claim on the spot above do not conflict. Non-exclusive types are not checked.
        return isExclusiveTask(type) && WorkerTaskClaimManager.isClaimedByOther(level, position, type.name(), this.villager.getUUID());
    }

    private boolean claimTask(Task candidate) {
        // Records the field's planting revision for tick's staleness check before claiming.
        // Storage and repair tasks succeed without a claim, so several workers may share one
        // chest.
        this.plannedFieldRevision = candidate.field.getPlantingRevision();
        if (candidate == null|| !isExclusiveTask(candidate.type)
                || !(this.villager.level() instanceof ServerLevel level)) {
            return true;
        }
        return WorkerTaskClaimManager.claim(level, candidate.workPos, candidate.type.name(), this.villager.getUUID());
    }

    private void refreshTaskClaim(Task candidate) {
        // Called every tick from tick while a task runs.
        if (candidate == null|| !isExclusiveTask(candidate.type)
                || !(this.villager.level() instanceof ServerLevel level)) {
            return;
        }
        WorkerTaskClaimManager.refresh(level, candidate.workPos, candidate.type.name(), this.villager.getUUID());
    }

    private void releaseTask(Task candidate) {
        if (candidate == null|| !isExclusiveTask(candidate.type)
                || !(this.villager.level() instanceof ServerLevel level)) {
            return;
        }
        WorkerTaskClaimManager.release(level, candidate.workPos, candidate.type.name(), this.villager.getUUID());
    }

    private boolean isExclusiveTask(TaskType type) {
        // Field actions on one block are exclusive; storage and repair tasks are not.
        return type == TaskType.CLEAR_CROPS
                || type == TaskType.WATER
                || type == TaskType.TILL
                || type == TaskType.PLANT
                || type == TaskType.BONE_MEAL
                || type == TaskType.HARVEST
                || type == TaskType.COLLECT_HARVEST;
    }

    private Iterable<BlockPos> fieldCropPositions(FieldFlagBlockEntity flag) {
        // Crop spots are one block above each worked ground position, leaving out planned
        // irrigation water spots and ground blocked for the field or for this villager.
        Set<BlockPos> waterPositions = Set.copyOf(workerIrrigationWaterPositions(flag));
        List<BlockPos> cropPositions = new ArrayList<>();
        for (BlockPos groundPos : workerFieldGroundPositions(flag)) {
            if (waterPositions.contains(groundPos)
                    || flag.isGroundPositionInaccessible(groundPos)
                    || this.locallyInaccessibleGround.contains(groundPos)) {
                continue;
            }
            cropPositions.add(groundPos.above());
        }
        return cropPositions;
    }

    private List<BlockPos> workerFieldGroundPositions(FieldFlagBlockEntity flag) {
        // The default field is the square of radius FIELD_RADIUS at the flag's level, without the
        // flag's own column, with ground one block below. When there are more spots than
        // maxFieldSize, the nearest to the flag are kept, with ties broken by z, then x, then y,
        // so the worked subset is the same on every call. For example, radius 4 gives 81 - 1 = 80
        // spots, and a cap of 24 keeps the 24 closest.
        List<BlockPos> groundPositions = new ArrayList<>();
        if (flag.hasCustomField()) {
            groundPositions.addAll(flag.getCustomFieldGroundPositions());
        } else {
            BlockPos center = flag.getBlockPos();
            for (BlockPos cropPos : BlockPos.betweenClosed(
                    center.offset(-FIELD_RADIUS, 0, -FIELD_RADIUS),
                    center.offset(FIELD_RADIUS, 0, FIELD_RADIUS))) {
                if (!cropPos.equals(center)) groundPositions.add(cropPos.below().immutable());
            }
        }

        int maxFieldSize = WorkerLevelManager.maxFieldSize(this.villager);
        if (groundPositions.size() <= maxFieldSize) return groundPositions;

        BlockPos center = flag.getBlockPos();
        return groundPositions.stream()
                .sorted(Comparator.comparingDouble((BlockPos pos) -> pos.distSqr(center))
                        .thenComparingInt(Vec3i::getZ)
                        .thenComparingInt(Vec3i::getX)
                        .thenComparingInt(Vec3i::getY))
                .limit(maxFieldSize)
                .toList();
    }

    private List<BlockPos> workerIrrigationWaterPositions(FieldFlagBlockEntity flag) {
        // Uses the field's own water plan unless a custom field was cut down by the size cap.
        List<BlockPos> workerGroundPositions = workerFieldGroundPositions(flag);
        if (!flag.hasCustomField() || workerGroundPositions.size() >= flag.getFieldBlockCount()) {
            return flag.getIrrigationWaterPositions();
        }
        // The field size cap trimmed the custom field, so plan water for the worked part only.
        return FieldIrrigationPlanner.plan(flag.getWaterPos(), workerGroundPositions);
    }

    private boolean canBecomeFarmland(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT);
    }

    private boolean hasMissingIrrigationWater(ServerLevel level, FieldFlagBlockEntity flag) {
        return !missingIrrigationWater(level, flag).isEmpty();
    }

    private List<BlockPos> missingIrrigationWater(ServerLevel level, FieldFlagBlockEntity flag) {
        // The predicate counts a spot as water only when its chunk is loaded and it holds a water
        // source, so flowing water does not fill a planned spot.
        return FieldIrrigationPlanner.missingWater(
                workerIrrigationWaterPositions(flag),
                workerFieldGroundPositions(flag),
                pos -> level.hasChunkAt(pos) && isWaterSource(level, pos));
    }

    private boolean isWaterSource(ServerLevel level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER)
                && level.getFluidState(pos).isSource();
    }

    private boolean isNearWater(ServerLevel level, BlockPos farmlandPos) {
        // Scans x and z within HYDRATION_RADIUS and y from the farmland level to one above, the same
        // box vanilla farmland checks for moisture. Flowing water counts as well as sources.
        for (BlockPos waterPos : BlockPos.betweenClosed(
                farmlandPos.offset(-FieldIrrigationPlanner.HYDRATION_RADIUS, 0, -FieldIrrigationPlanner.HYDRATION_RADIUS),
                farmlandPos.offset(FieldIrrigationPlanner.HYDRATION_RADIUS, 1, FieldIrrigationPlanner.HYDRATION_RADIUS))) {
            if (level.getFluidState(waterPos).is(FluidTags.WATER)) return true;
        }
        return false;
    }

    private boolean approachesLikeStorage(Task candidate) {
        // Anvil repair is approached like storage, toward chestPos, without being a storage task
        // for the open-container countdown.
        return isStorageTask(candidate)
                || candidate.type == TaskType.ANVIL_REPAIR;
    }

    private boolean isStorageTask(Task candidate) {
        // Tasks that open a container before completing and whose failure marks storage
        // unreachable.
        return switch (candidate.type) {
            case PICKUP_SEEDS,
                    PICKUP_BONE_MEAL,
                    PICKUP_HOE,
                    REPAIR_HOE,
                    PICKUP_WATER_BUCKET,
                    DEPOSIT_EMPTY_BUCKET,
                    DEPOSIT_EXCESS_BONE_MEAL,
                    DEPOSIT,
                    END_OF_DAY_DEPOSIT -> true;
            default -> false;
        };
    }

    private int workDelayAfter(ServerLevel level, Task completedTask) {
        // Field actions use the level-dependent delay, with bone meal flagged separately; storage
        // and repair tasks use the fixed 12 ticks.
        if (!usesFarmerWorkSpeed(completedTask.type)) return WORK_DELAY_TICKS;
        return WorkerLevelManager.fieldActionDelayTicks(
                this.villager,
                level,
                completedTask.field,
                completedTask.type == TaskType.BONE_MEAL);
    }

    private boolean usesFarmerWorkSpeed(TaskType type) {
        return switch (type) {
            case CLEAR_CROPS, WATER, TILL, PLANT, BONE_MEAL, HARVEST, COLLECT_HARVEST -> true;
            default -> false;
        };
    }

    private boolean tickStorageAnimation(ServerLevel level, Task candidate) {
        // Opens the container once per target: a new chestPos closes the previous one and restarts
        // the 30-tick countdown. It returns false while counting down and true on the next check
        // after reaching zero, so completion happens on the 31st check.
        if (this.animatedStoragePos == null || !this.animatedStoragePos.equals(candidate.chestPos)) {
            closeAnimatedStorage(level);
            this.animatedStoragePos = candidate.chestPos.immutable();
            this.depositAnimationTicks = DEPOSIT_ANIMATION_TICKS;
        }

        WorkerStorageAnimationManager.openForWorker(level, this.animatedStoragePos, this.villager.getUUID());
        this.villager.getNavigation().stop();
        this.villager.getLookControl().setLookAt(
                this.animatedStoragePos.getX() + 0.5,
                this.animatedStoragePos.getY() + 0.5,
                this.animatedStoragePos.getZ() + 0.5);

        if (this.depositAnimationTicks > 0) {
            this.depositAnimationTicks--;
            return false;
        }
        return true;
    }

    private void closeAnimatedStorage() {
        if (!(this.villager.level() instanceof ServerLevel level)) return;
        closeAnimatedStorage(level);
    }

    private void closeAnimatedStorage(ServerLevel level) {
        // Clearing the position also zeroes the countdown, so reopening the same chest waits the
        // full time again.
        if (this.animatedStoragePos == null) return;
        WorkerStorageAnimationManager.closeForWorker(level, this.animatedStoragePos, this.villager.getUUID());
        this.animatedStoragePos = null;
        this.depositAnimationTicks = 0;
    }

    private void markTaskUnreachable(ServerLevel level, Task failedTask) {
        // Drops are blocked for 200 ticks and anvils for 600. Storage and ground targets go into
        // this villager's local sets, and the field-wide mark is set only when no assigned worker
        // can reach the target. Water and till act on the ground itself; other field tasks act on
        // the crop spot above it, hence below() for them.
        if (failedTask.type == TaskType.COLLECT_HARVEST) {
            if (this.collectionTarget != null) {
                this.unreachableDrops.put(this.collectionTarget, level.getGameTime() + 200L);
            }
            WorkerStatusManager.set(this.villager, WorkerStatus.WORK_BLOCK_UNREACHABLE);
            return;
        }
        if (failedTask.type == TaskType.ANVIL_REPAIR) {
            this.unreachableAnvils.put(failedTask.chestPos.immutable(), level.getGameTime() + 600L);
            WorkerStatusManager.set(this.villager, WorkerStatus.WORK_BLOCK_UNREACHABLE);
            return;
        }
        if (isStorageTask(failedTask)) {
            this.locallyInaccessibleStorage.add(failedTask.chestPos);
            boolean globallyBlocked = !FieldAccessValidator.canAnyAssignedWorkerReachStorage(level, failedTask.field, failedTask.chestPos);
            if (globallyBlocked) failedTask.field.setStorageAccessible(failedTask.chestPos, false);
            WorkerStatusManager.set(this.villager, WorkerStatus.STORAGE_UNREACHABLE);
            return;
        }

        BlockPos groundPos = switch (failedTask.type) {
            case WATER, TILL -> failedTask.workPos;
            default -> failedTask.workPos.below();
        };
        this.locallyInaccessibleGround.add(groundPos);
        boolean globallyBlocked = !FieldAccessValidator.canAnyAssignedWorkerReach(level, failedTask.field, failedTask.workPos);
        if (globallyBlocked) failedTask.field.markGroundPositionInaccessible(groundPos);
        WorkerStatusManager.set(this.villager, WorkerStatus.WORK_BLOCK_UNREACHABLE);
    }

    private void recheckInaccessibleTargets(ServerLevel level, List<FieldFlagBlockEntity> flags) {
        // Runs on every sixth call. It prunes dead storage links and lifts local storage blocks
        // this villager can now reach and field blocks some worker can reach. It then retries
        // blocked ground, aiming at the ground when the block above is air and at the block above
        // otherwise.
        if (this.accessRecheckCooldown-- > 0) return;
        this.accessRecheckCooldown = ACCESS_RECHECK_CYCLES;

        for (FieldFlagBlockEntity flag : flags) {
            for (BlockPos storagePos : List.copyOf(flag.getLinkedStoragePositions())) {
                if (getContainer(level, storagePos) == null) {
                    flag.removeLinkedStorage(storagePos);
                    this.locallyInaccessibleStorage.remove(storagePos);
                } else {
                    if (this.locallyInaccessibleStorage.contains(storagePos)
                            && FieldAccessValidator.canReachStorage(this.villager, storagePos)) {
                        this.locallyInaccessibleStorage.remove(storagePos);
                    }
                    if (!flag.isStorageAccessible(storagePos)
                            && FieldAccessValidator.canReachStorage(level, flag, storagePos)) {
                        flag.setStorageAccessible(storagePos, true);
                    }
                }
            }

            for (BlockPos groundPos : flag.getInaccessibleGroundPositions()) {
                BlockPos target = level.getBlockState(groundPos.above()).isAir() ? groundPos : groundPos.above();
                if (!FieldAccessValidator.canAnyAssignedWorkerReach(level, flag, target)) continue;
                flag.clearGroundPositionInaccessible(groundPos);
                this.locallyInaccessibleGround.remove(groundPos);
            }
            // Iterates a copy because reachable entries are removed during the loop; it repeats
            // for each flag although the set is per villager.
            for (BlockPos groundPos : Set.copyOf(this.locallyInaccessibleGround)) {
                BlockPos target = level.getBlockState(groundPos.above()).isAir() ? groundPos : groundPos.above();
                if (FieldAccessValidator.canReach(this.villager, target)) this.locallyInaccessibleGround.remove(groundPos);
            }
        }
    }

    private void completeTask(ServerLevel level, Task task) {
        // Rechecks the world because it may have changed since planning. Nothing happens if the
        // work chunk is unloaded or the flag was removed. Once the field starts clearing, only
        // clearing and storage-like tasks still act. Each case then checks its own preconditions
        // before changing blocks or inventory.
        if (!level.hasChunkAt(task.workPos)
                || task.field.isRemoved()
                || (task.field.isClearingCrops()
                && task.type != TaskType.CLEAR_CROPS
                && !approachesLikeStorage(task))) return;
        ItemStack actionItem = heldItemFor(task);
        switch (task.type) {
            case CLEAR_CROPS -> {
                if (task.field.isClearingCrops()
                        && !task.field.isCustomFieldEditing()
                        && clearingGroundPositions(task.field).contains(task.workPos.below())
                        && (level.getBlockState(task.workPos).getBlock() instanceof CropBlock
                        || FieldCrop.byBlock(level.getBlockState(task.workPos).getBlock()).isPresent())
                        && level.destroyBlock(task.workPos, true, this.villager)) {
                    WorkerHeldItemManager.swing(this.villager, actionItem);
                }
            }
            case WATER -> {
                // The target block is removed without drops so water can replace whatever stands
                // there. The filled bucket then becomes an empty one, which findTask returns to
                // storage before fetching another.
                if (!isWaterSource(level, task.workPos) && WorkerInventoryManager.hasBucket(this.villager.getUUID(), Items.WATER_BUCKET)) {
                    level.destroyBlock(task.workPos, false, this.villager);
                    if (level.setBlockAndUpdate(task.workPos, Blocks.WATER.defaultBlockState())) {
                        WorkerHeldItemManager.swing(this.villager, actionItem);
                    }
                    level.playSound(null, task.workPos, net.minecraft.sounds.SoundEvents.BUCKET_EMPTY,
                            net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
                    WorkerInventoryManager.setBucket(this.villager.getUUID(), new ItemStack(Items.BUCKET));
                    WorkerLevelManager.awardFarmerActionXp(this.villager, level, WorkerLevelManager.FarmerXpAction.WATER,
                            task.workPos, task.field);
                }
            }
            case TILL -> {
                // Hoe wear may apply to each tilled block, reduced by the level's tool wear
                // reduction.
                if (canBecomeFarmland(level.getBlockState(task.workPos))
                        && level.isEmptyBlock(task.workPos.above())) {
                    if (level.setBlockAndUpdate(task.workPos, Blocks.FARMLAND.defaultBlockState())) {
                        WorkerHeldItemManager.swing(this.villager, actionItem);
                    }
                    level.playSound(null, task.workPos, net.minecraft.sounds.SoundEvents.HOE_TILL,
                            net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
                    damageHoe(level, task.field);
                    WorkerLevelManager.awardFarmerActionXp(this.villager, level, WorkerLevelManager.FarmerXpAction.TILL,
                            task.workPos, task.field);
                }
            }
            case PLANT -> {
                // Every planting premise is checked again: crop and field state, the rotation
                // still wanting this crop on this ground, season growth, a carried seed, and that
                // the spot can be planted.
                if (task.crop != FieldCrop.FALLOW
                        && task.crop.isAvailable()
                        && !task.field.isFallow()
                        && !task.field.isCustomFieldEditing()
                        && task.field.getNextCrop(task.workPos.below()) == task.crop
                        && (!task.field.isSeasonalActive()
                        || SeasonCompatibility.canGrow(level, task.workPos, task.crop.cropBlock().defaultBlockState()))
                        && carriedSeeds(task.crop) > 0
                        && CropCultivation.canPlant(level, task.workPos, task.crop)) {
                    // A skilled saver may keep the seed, so only the successful
                    // planting result is allowed to roll for the refund.
                    BlockState planted = CropCultivation.youngState(
                            task.crop,
                            WorkerSkillManager.roll(this.villager, FarmerSkill.STRONG_ROOTS));
                    if (!level.setBlockAndUpdate(task.workPos, planted)) break;
                    WorkerHeldItemManager.swing(this.villager, actionItem);
                    if (!WorkerSkillManager.roll(this.villager, FarmerSkill.SEED_SAVER)) {
                        removeWorkerItem(task.crop.seedItem(), 1);
                    }
                    // Records the planting on the ground below, the same key getNextCrop and
                    // advanceCropRotation use.
                    task.field.recordPlanted(task.workPos.below());
                    level.playSound(null, task.workPos, SoundEvents.CROP_PLANTED,
                            SoundSource.BLOCKS, 1.0F, 1.0F);
                    WorkerLevelManager.awardFarmerActionXp(this.villager, level, WorkerLevelManager.FarmerXpAction.PLANT,
                            task.workPos, task.field);
                }
            }
            case BONE_MEAL -> {
                if (!task.field.isFallow()
                        && WorkerLevelManager.canUseBoneMeal(this.villager)
                        && applyBoneMeal(level, task.workPos)) {
                    WorkerLevelManager.awardFarmerActionXp(this.villager, level, WorkerLevelManager.FarmerXpAction.BONE_MEAL,
                            task.workPos, task.field);
                }
            }
            case HARVEST -> {
                // Only after a successful main harvest may HARVEST_SWEEP roll for the neighbouring
                // crops.
                if (harvestCrop(level, task.field, task.workPos)) {
                    WorkerHeldItemManager.swing(this.villager, actionItem);
                    if (WorkerSkillManager.roll(this.villager, FarmerSkill.HARVEST_SWEEP)) {
                        harvestSweep(level, task.field, task.workPos);
                    }
                }
            }
            case COLLECT_HARVEST -> collectHarvestDrops(level, task.workPos);
            // Takes at most the remaining seed carry room for that seed.
            case PICKUP_SEEDS -> takeSeeds(level, task.chestPos, task.crop,
                    remainingCarryCapacityFor(new ItemStack(task.crop.seedItem())));
            case PICKUP_BONE_MEAL -> {
                // Tops up to the cap, then marks the supply as loaded only if something is now
                // carried.
                takeBoneMeal(level, task.chestPos, MAX_CARRIED_BONE_MEAL - carriedBoneMeal());
                this.boneMealSupplyLoaded = carriedBoneMeal() > 0;
            }
            case PICKUP_HOE -> takeHoe(level, task.chestPos);
            case REPAIR_HOE -> {
                // Materials are taken only while the chest is still linked, accessible to the
                // field and to this villager, and the villager stands at it.
                if (task.field.getLinkedStoragePositions().contains(task.chestPos)
                        && task.field.isStorageAccessible(task.chestPos)
                        && !this.locallyInaccessibleStorage.contains(task.chestPos)
                        && FieldAccessValidator.isAtStorageInteractionPosition(this.villager, task.chestPos)) {
                    WorkerToolMaintenanceManager.takeMaterials(this.villager, repairStorage(level, task.chestPos));
                }
            }
            case ANVIL_REPAIR -> {
                if (FieldAccessValidator.isAtStorageInteractionPosition(this.villager, task.chestPos)) {
                    WorkerToolMaintenanceManager.repairAtAnvil(this.villager, level, task.chestPos);
                }
            }
            case PICKUP_WATER_BUCKET -> takeBucket(level, task.chestPos, Items.WATER_BUCKET);
            case DEPOSIT_EMPTY_BUCKET -> depositEmptyBucket(level, task.chestPos);
            case DEPOSIT_EXCESS_BONE_MEAL -> depositExcessBoneMeal(level, task.chestPos);
            case DEPOSIT -> depositCarriedItems(level, task.chestPos);
            case END_OF_DAY_DEPOSIT -> depositEndOfDayCarriedItems(level, task.chestPos);
        }
        // Refreshes the shown item and inventory data after any change an action made.
        updateHeldItem();
    }

    private boolean containerHasSeed(ServerLevel level, BlockPos chestPos, FieldCrop crop) {
        return containerHasItem(level, chestPos, crop.seedItem());
    }

    private boolean containerHasItem(ServerLevel level, BlockPos chestPos, Item item) {
        // Checks every slot for the exact item; a chest that no longer resolves reads as empty.
        Container container = getContainer(level, chestPos);
        if (container == null) return false;

        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).is(item)) return true;
        }
        return false;
    }

    private boolean containerHasHoe(ServerLevel level, BlockPos chestPos) {
        Container container = getContainer(level, chestPos);
        if (container == null) return false;

        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (isHoe(container.getItem(slot))) return true;
        }
        return false;
    }

    private int takeSeeds(ServerLevel level, BlockPos chestPos, FieldCrop crop, int amount) {
        // Moves seeds slot by slot until amount is reached. The container loses only what the
        // inventory accepted, and a slot the inventory takes nothing from stops the transfer. For
        // example, amount 20 with slots of 12 and 16 takes 12 and then 8.
        Container container = getContainer(level, chestPos);
        if (container == null || amount <= 0) return 0;

        int taken = 0;
        for (int slot = 0; slot < container.getContainerSize() && taken < amount; slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.is(crop.seedItem())) {
                int toTake = Math.min(amount - taken, stack.getCount());
                int added = addWorkerItem(new ItemStack(crop.seedItem(), toTake));
                if (added <= 0) return taken;
                container.removeItem(slot, added);
                container.setChanged();
                taken += added;
            }
        }
        return taken;
    }

    private int takeBoneMeal(ServerLevel level, BlockPos chestPos, int amount) {
        // Same transfer as takeSeeds, for bone meal.
        Container container = getContainer(level, chestPos);
        if (container == null || amount <= 0) return 0;

        int taken = 0;
        for (int slot = 0; slot < container.getContainerSize() && taken < amount; slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.is(Items.BONE_MEAL)) {
                int toTake = Math.min(amount - taken, stack.getCount());
                int added = addWorkerItem(new ItemStack(Items.BONE_MEAL, toTake));
                if (added <= 0) return taken;
                container.removeItem(slot, added);
                container.setChanged();
                taken += added;
            }
        }
        return taken;
    }

    private boolean applyBoneMeal(ServerLevel level, BlockPos cropPos) {
        // The growth call uses a fresh stack, so the carried item is removed separately. One is
        // spent whenever growth happened but the stage did not change, or MEASURED_APPLICATION
        // fails its roll. A failed growth call spends nothing and returns false.
        if (carriedBoneMeal() <= 0) return false;
        BlockState state = level.getBlockState(cropPos);
        if (!CropCultivation.canBonemeal(level, cropPos, state)
                || !SeasonCompatibility.canGrow(level, cropPos, state)) return false;
        ItemStack boneMeal = new ItemStack(Items.BONE_MEAL);
        if (!BoneMealItem.growCrop(boneMeal, level, cropPos)) return false;
        WorkerHeldItemManager.swing(this.villager, new ItemStack(Items.BONE_MEAL));
        BlockState grown = level.getBlockState(cropPos);
        boolean grew = CropCultivation.grew(state, grown);
        if (!grew || !WorkerSkillManager.roll(this.villager, FarmerSkill.MEASURED_APPLICATION)) {
            removeWorkerItem(Items.BONE_MEAL, 1);
        }
        // The level event is sent after every successful growth call, whether or not the stage
        // changed.
        level.levelEvent(1505, cropPos, 15);
        return grew;
    }

    private void depositExcessBoneMeal(ServerLevel level, BlockPos chestPos) {
        // Only the part above the cap is stored, and only the amount the container took is removed
        // from the villager.
        int excess = carriedBoneMeal() - MAX_CARRIED_BONE_MEAL;
        if (excess <= 0) return;

        int deposited = addToContainer(level, chestPos, new ItemStack(Items.BONE_MEAL, excess));
        removeWorkerItem(Items.BONE_MEAL, deposited);
    }

    private ItemStack takeHoe(ServerLevel level, BlockPos chestPos) {
        // Moves one hoe from the first matching slot into the villager's hoe equipment.
        Container container = getContainer(level, chestPos);
        if (container == null) return ItemStack.EMPTY;

        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (isHoe(stack)) {
                ItemStack hoe = stack.copyWithCount(1);
                container.removeItem(slot, 1);
                container.setChanged();
                WorkerInventoryManager.equipHoe(this.villager.getUUID(), hoe);
                return hoe;
            }
        }
        return ItemStack.EMPTY;
    }

    private boolean takeBucket(ServerLevel level, BlockPos chestPos, Item item) {
        // Works only when the single bucket slot is empty, and takes one bucket of the requested
        // item.
        Container container = getContainer(level, chestPos);
        if (container == null || !workerBucket().isEmpty()) return false;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.is(item)) continue;
            ItemStack taken = stack.copyWithCount(1);
            container.removeItem(slot, 1);
            container.setChanged();
            WorkerInventoryManager.equipBucket(this.villager.getUUID(), taken);
            return true;
        }
        return false;
    }

    private void depositEmptyBucket(ServerLevel level, BlockPos chestPos) {
        // The empty bucket leaves the villager only if the container took it.
        if (!WorkerInventoryManager.hasBucket(this.villager.getUUID(), Items.BUCKET)) return;
        int deposited = addToContainer(level, chestPos, new ItemStack(Items.BUCKET));
        if (deposited > 0) WorkerInventoryManager.removeBucket(this.villager.getUUID());
    }

    private ItemEntity collectionItem(ServerLevel level) {
        // Returns null once the target entity is gone or dead, which tick treats as the end of
        // collection.
        return this.collectionTarget != null
                && level.getEntity(this.collectionTarget) instanceof ItemEntity item
                && item.isAlive()
                ? item : null;
    }

    private void collectHarvestDrops(ServerLevel level, BlockPos cropPos) {
        // Picks up every reachable, carryable drop around the villager, not just the target. Each
        // stack is cut to the remaining carry room, the inventory decides how much it takes, and
        // the rest stays on the ground. For example, a stack of 10 seeds with room for 6 leaves 4.
        AABB area = WorkerItemPickup.reach(this.villager.getBoundingBox());
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, area,
                item -> WorkerItemPickup.canPickUp(this.villager, item) && canCarryDrop(item.getItem()));
        for (ItemEntity itemEntity : items) {
            ItemStack stack = itemEntity.getItem();
            int canTake = Math.min(stack.getCount(), remainingCarryCapacityFor(stack));
            if (canTake <= 0) continue;
            int pickedUp = addWorkerItem(stack.copyWithCount(canTake));
            stack.shrink(pickedUp);
            // take shows the pickup to clients; the entity is then removed or updated with what is
            // left.
            if (pickedUp > 0) this.villager.take(itemEntity, pickedUp);
            if (stack.isEmpty()) itemEntity.discard();
            else itemEntity.setItem(stack);
        }
    }

    private boolean harvestCrop(ServerLevel level, FieldFlagBlockEntity field, BlockPos cropPos) {
        // Tomatoes in a rotation of only tomatoes are picked: the plant changes to its picked
        // state and special drops are used. Any other crop breaks to air with normal drops
        // computed for the villager with an empty tool. Drops get harvest bonuses and spawn as
        // entities, then the ground's rotation advances.
        if (!level.hasChunkAt(cropPos)
                || field.isRemoved()
                || field.isClearingCrops()
                || field.isCustomFieldEditing()) return false;

        BlockState cropState = level.getBlockState(cropPos);
        FieldCrop actualCrop = FieldCrop.byBlock(cropState.getBlock()).orElse(null);
        if (actualCrop == null || !CropCultivation.isMature(cropState)) return false;

        boolean pickTomatoes = actualCrop == FieldCrop.TOMATOES
                && field.getCropRotation().equals(List.of(FieldCrop.TOMATOES));
        List<ItemStack> drops = pickTomatoes
                ? CropCultivation.tomatoPickingDrops(level)
                : Block.getDrops(cropState, level, cropPos, level.getBlockEntity(cropPos), this.villager, ItemStack.EMPTY);
        BlockState replacement = pickTomatoes
                ? CropCultivation.pickedTomatoState(cropState)
                : Blocks.AIR.defaultBlockState();
        if (!level.setBlockAndUpdate(cropPos, replacement)) return false;
        dropHarvestItems(level, cropPos, FarmerHarvestBonuses.drops(this.villager, actualCrop, drops));
        field.advanceCropRotation(cropPos.below(), actualCrop);
        level.playSound(
                null,
                cropPos,
                SoundEvents.CROP_BREAK,
                SoundSource.BLOCKS,
                1.0F,
                1.0F);
        WorkerLevelManager.awardFarmerActionXp(
                this.villager,
                level,
                WorkerLevelManager.FarmerXpAction.HARVEST,
                cropPos,
                field);
        return true;
    }

    private void harvestSweep(ServerLevel level, FieldFlagBlockEntity field, BlockPos origin) {
        // Tries the four horizontal neighbours of the harvested crop. A neighbour counts only if
        // it is in the worked field, loaded, unclaimed, workable from where the villager stands
        // and carryable. At most MAX_SWEEP_CROPS succeed.
        Set<BlockPos> allowed = new HashSet<>();
        fieldCropPositions(field).forEach(allowed::add);
        int harvested = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos pos = origin.relative(direction);
            if (!allowed.contains(pos)
                    || !level.hasChunkAt(pos)
                    || isClaimedByAnotherWorker(level, TaskType.HARVEST, pos)
                    || !FieldAccessValidator.isAtWorkInteractionPosition(this.villager, pos)) continue;
            FieldCrop crop = FieldCrop.byBlock(level.getBlockState(pos).getBlock()).orElse(null);
            if (crop == null || !canCarryHarvest(crop)) continue;
            // The counter grows only on a successful harvest, so failed neighbours do not use up
            // the sweep.
            if (harvestCrop(level, field, pos) && ++harvested == FarmerHarvestBonuses.MAX_SWEEP_CROPS) break;
        }
    }

    private void dropHarvestItems(ServerLevel level, BlockPos cropPos, List<ItemStack> drops) {
        // Drops spawn just above the crop spot with a small random sideways push and a 40-tick
        // pick-up delay, which also keeps findCollectHarvestTask from targeting them until it
        // ends.
        for (ItemStack drop : drops) {
            if (drop.isEmpty()) continue;
            ItemEntity itemEntity = new ItemEntity(
                    level,
                    cropPos.getX() + 0.5,
                    cropPos.getY() + 0.15,
                    cropPos.getZ() + 0.5,
                    drop.copy(),
                    (level.random.nextDouble() - 0.5) * 0.08,
                    0.06,
                    (level.random.nextDouble() - 0.5) * 0.08);
            itemEntity.setPickUpDelay(40);
            level.addFreshEntity(itemEntity);
        }
    }


    private boolean isHoe(ItemStack stack) {
        return stack.is(ItemTags.HOES);
    }

    private int addToContainer(ServerLevel level, BlockPos chestPos, ItemStack stack) {
        // Inserts a copy with the hopper helper, so the caller's stack is unchanged; the return
        // value is how many items fit.
        Container container = getContainer(level, chestPos);
        if (container == null || stack.isEmpty()) return 0;

        ItemStack remainder = HopperBlockEntity.addItem(null, container, stack.copy(), Direction.UP);
        int deposited = stack.getCount() - remainder.getCount();
        if (deposited > 0) container.setChanged();
        return deposited;
    }

    private boolean canDepositCarriedItems(ServerLevel level, BlockPos chestPos) {
        // Checks carry slots only, with the same filter the general deposit uses.
        return WorkerDelivery.canDeliver(
                WorkerInventoryManager.get(this.villager.getUUID()), WorkerInventoryManager.CARRY_START,
                WorkerInventoryManager.USED_SIZE, getContainer(level, chestPos), this::shouldDepositCarryStack);
    }

    private boolean canDepositEndOfDayCarriedItems(ServerLevel level, BlockPos chestPos) {
        return WorkerDelivery.canDeliver(
                WorkerInventoryManager.get(this.villager.getUUID()), WorkerInventoryManager.CARRY_START,
                WorkerInventoryManager.USED_SIZE, getContainer(level, chestPos), this::shouldDepositEndOfDayStack);
    }

    private boolean containerCanAccept(ServerLevel level, BlockPos chestPos, ItemStack stack) {
        return WorkerDelivery.canAccept(getContainer(level, chestPos), stack);
    }

    private Container getContainer(Level level, BlockPos pos) {
        return StorageContainerResolver.resolve(level, pos);
    }

    private boolean hasDepositableCarriedItems() {
        return WorkerDelivery.hasItems(
                WorkerInventoryManager.get(this.villager.getUUID()), WorkerInventoryManager.CARRY_START,
                WorkerInventoryManager.USED_SIZE, this::shouldDepositCarryStack);
    }

    private boolean hasEndOfDayCarriedItems() {
        return WorkerDelivery.hasItems(
                WorkerInventoryManager.get(this.villager.getUUID()), WorkerInventoryManager.CARRY_START,
                WorkerInventoryManager.USED_SIZE, this::shouldDepositEndOfDayStack);
    }

    private void depositCarriedItems(ServerLevel level, BlockPos chestPos) {
        WorkerDelivery.deliver(
                WorkerInventoryManager.get(this.villager.getUUID()), WorkerInventoryManager.CARRY_START,
                WorkerInventoryManager.USED_SIZE, getContainer(level, chestPos), this::shouldDepositCarryStack);
    }

    private void depositEndOfDayCarriedItems(ServerLevel level, BlockPos chestPos) {
        WorkerDelivery.deliver(
                WorkerInventoryManager.get(this.villager.getUUID()), WorkerInventoryManager.CARRY_START,
                WorkerInventoryManager.USED_SIZE, getContainer(level, chestPos), this::shouldDepositEndOfDayStack);
    }

    private boolean shouldDepositCarryStack(ItemStack stack) {
        // Repair materials are kept while the tool needs repair, and seeds of crops that still
        // need planting are kept. Every other non-empty stack is deposited. The seed rule reads
        // plantingCrops from the last findTask.
        if (stack.isEmpty()) return false;
        if (WorkerToolMaintenanceManager.needsRepair(this.villager)
                && WorkerToolMaintenanceManager.isRepairMaterial(
                        WorkerToolMaintenanceManager.repairTool(this.villager), stack)) return false;

        for (FieldCrop crop : FieldCrop.values()) {
            if (crop == FieldCrop.FALLOW || !crop.isAvailable() || !stack.is(crop.seedItem())) continue;
            return !this.plantingCrops.contains(crop);
        }
        return true;
    }

    private boolean shouldDepositEndOfDayStack(ItemStack stack) {
        // At night only seeds, produce and bone meal are stored; tools, buckets and other items
        // stay with the villager.
        return isSeedCarryItem(stack)
                || isCropCarryItem(stack)
                || stack.is(Items.BONE_MEAL);
    }

    private void updateHeldItem() {
        // Publishes carried wheat, wheat seeds, hoe, bucket state and status name. It also shows
        // the task's item in hand, and anvil work may substitute its own.
        WorkerDataManager.update(
                this.villager.getUUID(),
                carriedWheat(),
                carriedSeeds(),
                workerHoe(),
                WorkerInventoryManager.hasBucket(this.villager.getUUID(), Items.WATER_BUCKET),
                WorkerInventoryManager.hasBucket(this.villager.getUUID(), Items.BUCKET) ? 1 : 0,
                WorkerStatusManager.get(this.villager).displayName());
        WorkerHeldItemManager.show(
                this.villager,
                this.task != null && this.task.type == TaskType.ANVIL_REPAIR
                        ? WorkerAnvilWork.held(this.villager, heldItemFor(this.task))
                        : heldItemFor(this.task));
    }

    private Vec3 attentionTarget(Task candidate) {
        // Looks at the block centre at a height chosen per task: 0.35 for standing crops, 0.1 for
        // planting at the base, 0.9375 for tilling, which is the top of farmland, and 0.5
        // otherwise.
        double height = switch (candidate.type) {
            case CLEAR_CROPS, BONE_MEAL, HARVEST -> 0.35;
            case PLANT -> 0.1;
            case TILL -> 0.9375;
            default -> 0.5;
        };
        return new Vec3(candidate.workPos.getX() + 0.5, candidate.workPos.getY() + height,
                candidate.workPos.getZ() + 0.5);
    }

    private ItemStack heldItemFor(Task activeTask) {
        // Shows the hoe, filled bucket, seed or bone meal only when actually carried, and an empty
        // hand otherwise.
        if (activeTask == null) return ItemStack.EMPTY;
        return switch (activeTask.type) {
            case CLEAR_CROPS, TILL, HARVEST, PICKUP_HOE, REPAIR_HOE, ANVIL_REPAIR ->
                    hasWorkerHoe() ? workerHoe().copyWithCount(1) : ItemStack.EMPTY;
            case WATER, PICKUP_WATER_BUCKET ->
                    WorkerInventoryManager.hasBucket(this.villager.getUUID(), Items.WATER_BUCKET)
                            ? new ItemStack(Items.WATER_BUCKET) : ItemStack.EMPTY;
            case PLANT, PICKUP_SEEDS ->
                    activeTask.crop != FieldCrop.FALLOW && carriedSeeds(activeTask.crop) > 0
                            ? new ItemStack(activeTask.crop.seedItem()) : ItemStack.EMPTY;
            case BONE_MEAL, PICKUP_BONE_MEAL, DEPOSIT_EXCESS_BONE_MEAL ->
                    carriedBoneMeal() > 0 ? new ItemStack(Items.BONE_MEAL) : ItemStack.EMPTY;
            case DEPOSIT -> carriedWheat() >= seedCropCarryCapacity()
                    ? new ItemStack(Items.WHEAT) : ItemStack.EMPTY;
            default -> ItemStack.EMPTY;
        };
    }

    private void updateTaskStatus(Task activeTask) {
        // The switch covers every TaskType with no default, so a new type must be given a status
        // here.
        WorkerStatus status = switch (activeTask.type) {
            case CLEAR_CROPS -> WorkerStatus.CLEARING_CROPS;
            case WATER -> WorkerStatus.WATERING;
            case TILL -> WorkerStatus.TILLING;
            case PLANT -> WorkerStatus.PLANTING;
            case BONE_MEAL -> WorkerStatus.BONE_MEALING;
            case HARVEST -> WorkerStatus.HARVESTING;
            case COLLECT_HARVEST -> WorkerStatus.COLLECTING_HARVEST;
            case PICKUP_SEEDS, PICKUP_BONE_MEAL, PICKUP_HOE, PICKUP_WATER_BUCKET -> WorkerStatus.COLLECTING_SUPPLIES;
            case REPAIR_HOE, ANVIL_REPAIR -> WorkerStatus.REPAIRING_TOOL;
            case DEPOSIT_EMPTY_BUCKET, DEPOSIT_EXCESS_BONE_MEAL, DEPOSIT, END_OF_DAY_DEPOSIT -> WorkerStatus.DEPOSITING;
        };
        WorkerStatusManager.set(this.villager, status);
    }

    private int carriedWheat() {
        return WorkerInventoryManager.count(this.villager.getUUID(), Items.WHEAT);
    }

    private int carriedSeeds() {
        return WorkerInventoryManager.count(this.villager.getUUID(), Items.WHEAT_SEEDS);
    }

    private int carriedSeeds(FieldCrop crop) {
        return WorkerInventoryManager.count(this.villager.getUUID(), crop.seedItem());
    }

    private int carriedBoneMeal() {
        return WorkerInventoryManager.count(this.villager.getUUID(), Items.BONE_MEAL);
    }

    private int carriedSeedTotal() {
        Container inventory = WorkerInventoryManager.get(this.villager.getUUID());
        int total = 0;
        // The carry slots are scanned, the same bounds the delivery helpers are passed.
        for (int slot = WorkerInventoryManager.CARRY_START; slot < WorkerInventoryManager.USED_SIZE; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (isSeedCarryItem(stack)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    private int carriedCropTotal() {
        Container inventory = WorkerInventoryManager.get(this.villager.getUUID());
        int total = 0;
        for (int slot = WorkerInventoryManager.CARRY_START; slot < WorkerInventoryManager.USED_SIZE; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (isCropCarryItem(stack)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    private int seedCropCarryCapacity() {
        return WorkerLevelManager.seedCropCarryCapacity(this.villager);
    }

    private int remainingSeedCarryCapacity() {
        // Seeds and produce have separate limits of the same size. For example, a capacity of 64
        // with 50 seeds and 70 produce leaves room for 14 seeds and no produce.
        return Math.max(0, seedCropCarryCapacity() - carriedSeedTotal());
    }

    private int remainingCropCarryCapacity() {
        return Math.max(0, seedCropCarryCapacity() - carriedCropTotal());
    }

    private int remainingCarryCapacityFor(ItemStack stack) {
        // Bone meal is limited by the cap. Other items fall back to one full stack, so in practice
        // only inventory room limits them, and an empty stack gets 0.
        if (isSeedCarryItem(stack)) return remainingSeedCarryCapacity();
        if (isCropCarryItem(stack)) return remainingCropCarryCapacity();
        if (stack.is(Items.BONE_MEAL)) return Math.max(0, MAX_CARRIED_BONE_MEAL - carriedBoneMeal());
        return stack.isEmpty() ? 0 : stack.getMaxStackSize();
    }

    private boolean canCarryHarvest(FieldCrop crop) {
        // A crop whose seed is also its harvest item counts against the seed limit instead of the
        // produce limit.
        if (!WorkerInventoryManager.canAdd(this.villager.getUUID(), new ItemStack(crop.harvestItem()))) {
            return false;
        }
        if (crop.seedItem() == crop.harvestItem()) {
            return remainingSeedCarryCapacity() > 0;
        }
        return remainingCropCarryCapacity() > 0;
    }

    private boolean isSeedCarryItem(ItemStack stack) {
        return FieldCrop.isSeed(stack);
    }

    private boolean isCropCarryItem(ItemStack stack) {
        // Items that are both seed and produce count only as seeds, so no item counts against both
        // limits.
        return !FieldCrop.isSeed(stack) && FieldCrop.isProduce(stack);
    }

    private boolean hasWorkerItem(Item item) {
        return WorkerInventoryManager.has(this.villager.getUUID(), item);
    }

    private int addWorkerItem(ItemStack stack) {
        return WorkerInventoryManager.add(this.villager.getUUID(), stack);
    }

    private int removeWorkerItem(Item item, int amount) {
        return WorkerInventoryManager.remove(this.villager.getUUID(), item, amount);
    }

    private boolean hasWorkerHoe() {
        return WorkerInventoryManager.hasHoe(this.villager.getUUID());
    }

    private ItemStack workerHoe() {
        return WorkerInventoryManager.firstHoe(this.villager.getUUID());
    }

    private ItemStack workerBucket() {
        return WorkerInventoryManager.bucket(this.villager.getUUID());
    }

    private void damageHoe(ServerLevel level, FieldFlagBlockEntity field) {
        // Wear is rolled against the reduction percent before one point of damage is applied, and
        // the inventory is saved after the damage call.
        ItemStack hoe = workerHoe();
        if (hoe.isEmpty() || !hoe.isDamageableItem()) return;
        int reductionPercent = WorkerLevelManager.effectiveToolWearReductionPercent(
                this.villager,
                level,
                field);
        if (!ManorfolkConfig.wears(this.villager.getRandom(), reductionPercent)) return;
        hoe.hurtAndBreak(1, level, this.villager,
                item -> level.playSound(null, this.villager.blockPosition(),
                        net.minecraft.sounds.SoundEvents.ITEM_BREAK,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 0.8F, 1.0F));
        WorkerInventoryManager.save(this.villager.getUUID());
    }

    /**
     * Exclusive field types come first; the rest use storage or an anvil.
     */
    private enum TaskType {
        CLEAR_CROPS,
        WATER,
        TILL,
        PLANT,
        BONE_MEAL,
        HARVEST,
        COLLECT_HARVEST,
        PICKUP_SEEDS,
        PICKUP_BONE_MEAL,
        PICKUP_HOE,
        REPAIR_HOE,
        ANVIL_REPAIR,
        PICKUP_WATER_BUCKET,
        DEPOSIT_EMPTY_BUCKET,
        DEPOSIT_EXCESS_BONE_MEAL,
        DEPOSIT,
        END_OF_DAY_DEPOSIT
    }

    /**
     * workPos is where the villager acts. chestPos is the storage used, equal to workPos for
     * storage tasks and possibly null for field tasks. crop is the crop involved or the field's
     * crop, and field is the flag that owns the task.
     */
    private record Task(TaskType type, BlockPos workPos, BlockPos chestPos, FieldCrop crop,
                        FieldFlagBlockEntity field) {
    }

}
