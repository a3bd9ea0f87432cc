/*
 * Ties each hired villager to one bed a player picks, and enforces that bed with a one-time grace
 * period and a missing-bed status. A player starts with begin, which records the player-to-worker
 * pairing in a server-wide map and tells that client selection is on. handleBlockSelection then
 * resolves the clicked bed to its head, reserves that HOME point of interest, and stores the
 * dimension and packed position in the villager's persistent data. enforceAssignedWorkerBed and
 * meetsBedRequirementForWork check that stored bed on each call, repairing HOME memory, counting
 * down the grace days set by beginEmployment, or suspending the worker. Unassigning, death and a
 * broken bed all reach clearAssignedBed, which releases the reservation and removes the bed tags.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.estate.EstateLedgerRegistry;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FarmRegistry;
import com.dravirel.manorfolk.network.BedAssignmentStatePayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.neoforged.neoforge.network.PacketDistributor;

public final class WorkerBedAssignmentManager {
    /**
     * Persistent-data keys: the assigned flag, dimension id string and packed BlockPos long
     * together describe one assignment, and the three grace keys track the single grace period per
     * employment.
     */
    private static final String ASSIGNED_BED_TAG = "ManorfolkAssignedBed";
    private static final String BED_DIMENSION_TAG = "ManorfolkBedDimension";
    private static final String BED_POSITION_TAG = "ManorfolkBedPosition";
    private static final String BED_GRACE_USED_TAG = "ManorfolkBedGraceUsed";
    private static final String BED_GRACE_END_DAY_TAG = "ManorfolkBedGraceEndDay";
    private static final String BED_GRACE_WARNING_TAG = "ManorfolkBedGraceWarningSent";
    /**
     * Length of one game day in ticks, used to turn day time into a whole day number.
     */
    private static final long TICKS_PER_DAY = 24_000L;

    /**
     * Selecting player's UUID mapped to the worker whose bed they are choosing; one entry per
     * player, so a second begin replaces the first. It lives only in this static map.
     */
    private static final Map<UUID, UUID> PENDING_WORKERS = new HashMap<>();

    private WorkerBedAssignmentManager() {
    }

    /**
     * Rejects a worker that is not found in any level or that the player neither manages nor owns.
     * hasValidAssignedBed may rewrite the worker's HOME memory as a side effect even when it
     * refuses.
     */
    public static void begin(ServerPlayer player, UUID workerId) {
        Villager worker = findWorker(player, workerId);
        if (worker == null || !canManageWorker(player, workerId)) {
            setSelectionState(player, false);
            player.displayClientMessage(Component.translatable(
                    "message.manorfolk.bed_worker_unavailable"
            ), true);
            return;
        }

        if (hasValidAssignedBed(worker)) {
            setSelectionState(player, false);
            player.displayClientMessage(Component.translatable("message.manorfolk.bed_already_assigned"), true);
            return;
        }

        // The pending entry is recorded and any open container closed before the client is told
        // selection is active.
        PENDING_WORKERS.put(player.getUUID(), workerId);
        player.closeContainer();
        setSelectionState(player, true);
    }

    /**
     * Returns false when the click is not part of a selection (nothing pending, or not a bed), so
     * it can be handled normally. After a bed click it always returns true, but only the
     * missing-worker and success paths end the selection. Wrong dimension, no HOME POI or an
     * occupied bed leave it pending so another bed can be clicked.
     */
    public static boolean handleBlockSelection(ServerPlayer player, ServerLevel level, BlockPos clickedPos) {
        UUID workerId = PENDING_WORKERS.get(player.getUUID());
        if (workerId == null) {
            return false;
        }

        BlockState state = level.getBlockState(clickedPos);
        if (!(state.getBlock() instanceof BedBlock)) {
            return false;
        }

        Villager worker = findWorker(player, workerId);
        if (worker == null) {
            clear(player.getUUID());
            setSelectionState(player, false);
            player.displayClientMessage(Component.translatable(
                    "message.manorfolk.bed_worker_unavailable"
            ), true);
            return true;
        }

        // Level instances are compared; a worker in another dimension keeps the selection pending.
        if (worker.level() != level) {
            player.displayClientMessage(Component.translatable("message.manorfolk.bed_wrong_dimension"), true);
            return true;
        }

        // The HOME POI sits on the head half, and a foot block's FACING points toward the head: a
        // foot at (10,64,5) facing north resolves to (10,64,4).
        BlockPos bedHead = state.getValue(BedBlock.PART) == BedPart.HEAD
                ? clickedPos.immutable()
                : clickedPos.relative(state.getValue(BedBlock.FACING)).immutable();
        if (!level.getPoiManager().existsAtPosition(PoiTypes.HOME, bedHead)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.select_a_bed"), true);
            return true;
        }

        // The worker's old home is released first; if that old home was this same bed, releasing
        // it frees the ticket so the take below can claim it again.
        clearHomeMemory(worker);
        // Limited to distance 1 and to a position equal to bedHead, so only this bed's ticket can
        // be taken.
        BlockPos reservedBed = level.getPoiManager()
                .take(
                        holder -> holder.is(PoiTypes.HOME),
                        (holder, position) -> position.equals(bedHead),
                        bedHead,
                        1
                )
                .orElse(null);
        // An empty take means another villager already holds this bed's ticket.
        if (reservedBed == null) {
            player.displayClientMessage(Component.translatable("message.manorfolk.bed_occupied"), true);
            return true;
        }

        worker.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(level.dimension(), reservedBed));
        worker.getPersistentData().putBoolean(ASSIGNED_BED_TAG, true);
        worker.getPersistentData().putString(
                BED_DIMENSION_TAG,
                level.dimension().location().toString()
        );
        worker.getPersistentData().putLong(BED_POSITION_TAG, reservedBed.asLong());
        finishBedGrace(worker);
        // Only a MISSING_BED status is reset to the idle status; any other status is kept.
        if (WorkerStatusManager.get(worker) == WorkerStatus.MISSING_BED) {
            WorkerStatusManager.set(worker, LumberjackAssignmentManager.idleStatus(worker));
        }
        FarmRegistry.updateWorker(worker);
        clear(player.getUUID());
        setSelectionState(player, false);
        player.displayClientMessage(Component.translatable("message.manorfolk.bed_assigned"), true);
        return true;
    }

    /**
     * The used flag is set before any other check, so later calls do nothing until
     * clearEmploymentBed removes it. A worker not on a server level returns before the flag is
     * set.
     */
    public static void beginEmployment(Villager worker) {
        if (!(worker.level() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag data = worker.getPersistentData();
        if (data.getBoolean(BED_GRACE_USED_TAG)) {
            return;
        }

        data.putBoolean(BED_GRACE_USED_TAG, true);
        if (hasValidAssignedBed(worker)) {
            finishBedGrace(worker);
            return;
        }

        // Zero or negative grace days mark the period used with no end day, so isBedGraceActive is
        // false from the start.
        int graceDays = ManorfolkConfig.bedGraceDays();
        if (graceDays <= 0) {
            finishBedGrace(worker);
            return;
        }

        long currentDay = currentDay(level);
        // Example: hired by day on day 10 with 3 grace days gives end day 13, so grace holds
        // through days 10 to 12; hired at night on day 10 gives 14.
        long endDay = currentDay + graceDays + (level.isNight() ? 1L : 0L);
        data.putLong(BED_GRACE_END_DAY_TAG, endDay);
        data.putBoolean(BED_GRACE_WARNING_TAG, false);
    }

    /**
     * Always true when beds are not required; otherwise true with a valid bed or while grace is
     * running.
     */
    public static boolean meetsBedRequirementForWork(Villager worker) {
        if (!ManorfolkConfig.bedRequired()) {
            return true;
        }

        if (hasValidAssignedBed(worker)) {
            finishBedGrace(worker);
            return true;
        }

        // Starts grace now for a hired worker that never had one.
        ensureBedGraceInitialized(worker);
        return isBedGraceActive(worker);
    }

    /**
     * Not a plain query: with no stored bed it sets a hired worker's HOME to a bedless spot, and
     * with a stale one it clears the assignment, which can suspend the worker.
     */
    public static boolean hasValidAssignedBed(Villager worker) {
        if (!worker.getPersistentData().getBoolean(ASSIGNED_BED_TAG)
                || !worker.getPersistentData().contains(BED_POSITION_TAG)) {
            blockVanillaBedAcquisition(worker);
            return false;
        }

        // The stored dimension must match the worker's current level, so a worker that changes
        // dimension loses its bed.
        if (!(worker.level() instanceof ServerLevel level)
                || !worker.getPersistentData().getString(BED_DIMENSION_TAG)
                .equals(level.dimension().location().toString())) {
            clearAssignedBed(worker);
            return false;
        }

        BlockPos bedPos = BlockPos.of(worker.getPersistentData().getLong(BED_POSITION_TAG));
        BlockState state = level.getBlockState(bedPos);
        // A bed that was broken, or replaced so its head is elsewhere, drops the assignment.
        if (!(state.getBlock() instanceof BedBlock) || state.getValue(BedBlock.PART) != BedPart.HEAD) {
            clearAssignedBed(worker);
            return false;
        }

        GlobalPos assignedHome = GlobalPos.of(level.dimension(), bedPos);
        // If HOME drifted to another bed, clearHomeMemory releases that reservation before HOME is
        // pointed back; no new ticket is taken, since the ticket was taken at assignment.
        if (worker.getBrain().getMemory(MemoryModuleType.HOME)
                .filter(assignedHome::equals)
                .isEmpty()) {
            clearHomeMemory(worker);
            worker.getBrain().setMemory(MemoryModuleType.HOME, assignedHome);
        }
        return true;
    }

    /**
     * Skips unhired workers, and those with no stored bed when beds are not required.
     */
    public static void enforceAssignedWorkerBed(Villager worker) {
        if (!WorkerEmploymentManager.isHired(worker)
                || (!ManorfolkConfig.bedRequired() && !hasStoredAssignedBed(worker))) {
            return;
        }

        if (hasStoredAssignedBed(worker) && hasValidAssignedBed(worker)) {
            finishBedGrace(worker);
            BlockPos assignedBed = BlockPos.of(worker.getPersistentData().getLong(BED_POSITION_TAG));
            // A worker asleep at any position other than its stored bed is woken.
            if (worker.getSleepingPos()
                    .filter(assignedBed::equals)
                    .isEmpty()
                    && worker.isSleeping()) {
                worker.stopSleeping();
            }
            return;
        }

        // Without a valid bed, grace decides between a warning and suspension.
        ensureBedGraceInitialized(worker);
        if (isBedGraceActive(worker)) {
            blockVanillaBedAcquisition(worker);
            // On the warning night the worker is kept awake and idle as MISSING_BED, and the
            // warning tag makes the steward notice go out once per grace period.
            if (isBedGraceWarningNight(worker)) {
                if (worker.isSleeping()) {
                    worker.stopSleeping();
                }
                worker.getBrain().setActiveActivityIfPossible(
                        net.minecraft.world.entity.schedule.Activity.IDLE
                );
                WorkerStatusManager.set(worker, WorkerStatus.MISSING_BED);
                if (!worker.getPersistentData().getBoolean(BED_GRACE_WARNING_TAG)) {
                    WorkerProblemNotifier.notifySteward(worker, WorkerStatus.MISSING_BED);
                    worker.getPersistentData().putBoolean(BED_GRACE_WARNING_TAG, true);
                }
            } else if (WorkerStatusManager.get(worker) == WorkerStatus.MISSING_BED) {
                WorkerStatusManager.set(worker, LumberjackAssignmentManager.idleStatus(worker));
            }
            return;
        }

        // Grace is over or was never given, so the worker is held idle as MISSING_BED.
        suspendWithoutBed(worker);
    }

    /**
     * clearAssignedBed may itself set MISSING_BED when the worker still has farm, lumberjack or
     * shepherd assignments.
     */
    public static void unassign(ServerPlayer player, UUID workerId) {
        Villager worker = findWorker(player, workerId);
        if (worker == null || !canManageWorker(player, workerId)) {
            player.displayClientMessage(Component.translatable(
                    "message.manorfolk.bed_worker_unavailable"
            ), true);
            return;
        }

        if (worker.isSleeping()) {
            worker.stopSleeping();
        }
        clearAssignedBed(worker);
        FarmRegistry.updateWorker(worker);
        player.displayClientMessage(Component.translatable("message.manorfolk.bed_unassigned"), true);
    }

    /**
     * Releases the bed, then ends every pending selection aimed at this worker and tells each of
     * those players who is online.
     */
    public static void handleWorkerDeath(Villager worker) {
        clearAssignedBed(worker);
        if (!(worker.level() instanceof ServerLevel level)) {
            return;
        }

        UUID workerId = worker.getUUID();
        // Collected into a list first so the map is not changed while its entries are being
        // streamed.
        List<UUID> affectedPlayers = PENDING_WORKERS.entrySet().stream()
                .filter(entry -> entry.getValue().equals(workerId))
                .map(Map.Entry::getKey)
                .toList();
        for (UUID playerId : affectedPlayers) {
            PENDING_WORKERS.remove(playerId);
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player != null) {
                setSelectionState(player, false);
                player.displayClientMessage(Component.translatable(
                        "message.manorfolk.bed_worker_unavailable"
                ), true);
            }
        }
    }

    /**
     * Rewrites pending selections in place, so a player mid-selection keeps selecting for the
     * worker under its new UUID.
     */
    public static void transferWorkerId(UUID oldWorkerId, UUID newWorkerId, ServerLevel level) {
        PENDING_WORKERS.replaceAll((playerId, workerId) -> workerId.equals(oldWorkerId)
                ? newWorkerId
                : workerId);
    }

    /**
     * Works from the supplied state, not the level, and maps either half of the bed to the head
     * the assignment is stored under.
     */
    public static void handleBedBroken(ServerLevel level, BlockPos brokenPos, BlockState state) {
        if (!(state.getBlock() instanceof BedBlock)) {
            return;
        }

        BlockPos bedHead = state.getValue(BedBlock.PART) == BedPart.HEAD
                ? brokenPos
                : brokenPos.relative(state.getValue(BedBlock.FACING));
        String dimension = level.dimension().location().toString();

        // Every entity in the level is scanned; each villager whose stored dimension and position
        // match loses its assignment.
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Villager worker)) {
                continue;
            }

            if (worker.getPersistentData().getBoolean(ASSIGNED_BED_TAG)
                    && worker.getPersistentData().getString(BED_DIMENSION_TAG).equals(dimension)
                    && worker.getPersistentData().contains(BED_POSITION_TAG)
                    && BlockPos.of(worker.getPersistentData().getLong(BED_POSITION_TAG)).equals(bedHead)) {
                clearAssignedBed(worker);
                FarmRegistry.updateWorker(worker);
            }
        }
    }

    /**
     * Reads the stored position and dimension before removing the tags. Grace tags are left in
     * place.
     */
    private static void clearAssignedBed(Villager worker) {
        BlockPos assignedPos = worker.getPersistentData().contains(BED_POSITION_TAG)
                ? BlockPos.of(worker.getPersistentData().getLong(BED_POSITION_TAG))
                : null;
        // Null when the worker is not in the stored dimension, so no release is tried in the wrong
        // level.
        ServerLevel assignedLevel = worker.level() instanceof ServerLevel level
                && worker.getPersistentData().getString(BED_DIMENSION_TAG)
                .equals(level.dimension().location().toString())
                ? level
                : null;

        clearHomeMemory(worker);
        // Release is tried only when a HOME POI still exists at the stored position and has no
        // free ticket left.
        if (assignedLevel != null && assignedPos != null
                && assignedLevel.getPoiManager().existsAtPosition(PoiTypes.HOME, assignedPos)
                && assignedLevel.getPoiManager().getFreeTickets(assignedPos) == 0) {
            assignedLevel.getPoiManager().release(assignedPos);
        }
        worker.getPersistentData().remove(ASSIGNED_BED_TAG);
        worker.getPersistentData().remove(BED_DIMENSION_TAG);
        worker.getPersistentData().remove(BED_POSITION_TAG);

        // A worker that still has farm, lumberjack or shepherd work is suspended as MISSING_BED.
        if (AssignedWorkerManager.hasPersistentAssignments(worker)
                || LumberjackAssignmentManager.hasAssignment(worker)
                || ShepherdAssignmentManager.hasAssignment(worker)) {
            suspendWithoutBed(worker);
        }
    }

    /**
     * Also removes all three grace keys, so a later beginEmployment grants a fresh grace period.
     */
    public static void clearEmploymentBed(Villager worker) {
        if (worker.isSleeping()) {
            worker.stopSleeping();
        }
        clearAssignedBed(worker);
        worker.getPersistentData().remove(BED_GRACE_USED_TAG);
        worker.getPersistentData().remove(BED_GRACE_END_DAY_TAG);
        worker.getPersistentData().remove(BED_GRACE_WARNING_TAG);
    }

    /**
     * Only a hired worker that never used its grace gets one started.
     */
    private static void ensureBedGraceInitialized(Villager worker) {
        if (!WorkerEmploymentManager.isHired(worker)
                || worker.getPersistentData().getBoolean(BED_GRACE_USED_TAG)) {
            return;
        }

        beginEmployment(worker);
    }

    /**
     * False when no end day is stored, which is the state after finishBedGrace or with zero grace
     * days.
     */
    private static boolean isBedGraceActive(Villager worker) {
        if (!(worker.level() instanceof ServerLevel level)
                || !worker.getPersistentData().contains(BED_GRACE_END_DAY_TAG)) {
            return false;
        }

        return currentDay(level) < worker.getPersistentData().getLong(BED_GRACE_END_DAY_TAG);
    }

    /**
     * True at night from the last day of grace onward.
     */
    private static boolean isBedGraceWarningNight(Villager worker) {
        if (!(worker.level() instanceof ServerLevel level)
                || !level.isNight()
                || !worker.getPersistentData().contains(BED_GRACE_END_DAY_TAG)) {
            return false;
        }

        // With end day 13 this holds on the night of day 12, the final grace night.
        return currentDay(level) + 1L >= worker.getPersistentData().getLong(BED_GRACE_END_DAY_TAG);
    }

    /**
     * Marks grace used and removes its end day and warning flag, so grace cannot start again until
     * clearEmploymentBed.
     */
    private static void finishBedGrace(Villager worker) {
        worker.getPersistentData().putBoolean(BED_GRACE_USED_TAG, true);
        worker.getPersistentData().remove(BED_GRACE_END_DAY_TAG);
        worker.getPersistentData().remove(BED_GRACE_WARNING_TAG);
    }

    /**
     * floorDiv rounds down, so day time 30,000 is day 1 and negative times round toward lower
     * days.
     */
    private static long currentDay(ServerLevel level) {
        return Math.floorDiv(level.getDayTime(), TICKS_PER_DAY);
    }

    /**
     * Checks only the stored tags, with no validation or side effects, unlike hasValidAssignedBed.
     */
    private static boolean hasStoredAssignedBed(Villager worker) {
        return worker.getPersistentData().getBoolean(ASSIGNED_BED_TAG)
                && worker.getPersistentData().contains(BED_POSITION_TAG);
    }

    /**
     * The old home is released only when it is in the worker's current dimension, still a HOME POI
     * and has no free ticket; the memory is erased in every case.
     */
    private static void clearHomeMemory(Villager worker) {
        worker.getBrain().getMemory(MemoryModuleType.HOME).ifPresent(home -> {
            if (worker.level() instanceof ServerLevel level
                    && home.dimension().equals(level.dimension())
                    && level.getPoiManager().existsAtPosition(PoiTypes.HOME, home.pos())
                    && level.getPoiManager().getFreeTickets(home.pos()) == 0) {
                level.getPoiManager().release(home.pos());
            }
        });
        worker.getBrain().eraseMemory(MemoryModuleType.HOME);
    }

    /**
     * The status is left alone while WorkerReleaseManager reports a pending release.
     */
    private static void suspendWithoutBed(Villager worker) {
        if (worker.isSleeping()) {
            worker.stopSleeping();
        }
        worker.getBrain().setActiveActivityIfPossible(
                net.minecraft.world.entity.schedule.Activity.IDLE
        );
        blockVanillaBedAcquisition(worker);
        if (!WorkerReleaseManager.isPending(worker)) {
            WorkerStatusManager.set(worker, WorkerStatus.MISSING_BED);
        }
    }

    /**
     * Only for hired workers on a server level.
     */
    private static void blockVanillaBedAcquisition(Villager worker) {
        if (!(worker.level() instanceof ServerLevel level) || !WorkerEmploymentManager.isHired(worker)) {
            return;
        }

        GlobalPos currentHome = worker.getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
        // A HOME already pointing at a bedless spot in this dimension is kept, so repeated calls
        // leave the same decoy.
        if (currentHome != null && currentHome.dimension().equals(level.dimension())
                && !level.getPoiManager().existsAtPosition(PoiTypes.HOME, currentHome.pos())) {
            return;
        }

        clearHomeMemory(worker);
        // Point the home memory at a position without a bed so vanilla AI won't claim one.
        BlockPos blockedHome = worker.blockPosition().above();
        // Example: worker at (0,64,0) with a bed POI at (0,65,0) gets (0,66,0).
        while (level.getPoiManager().existsAtPosition(PoiTypes.HOME, blockedHome)) {
            blockedHome = blockedHome.above();
        }
        worker.getBrain().setMemory(
                MemoryModuleType.HOME,
                GlobalPos.of(level.dimension(), blockedHome)
        );
    }

    /**
     * Drops the pending entry without telling the client; callers send the selection state
     * themselves.
     */
    public static void clear(UUID playerId) {
        PENDING_WORKERS.remove(playerId);
    }

    /**
     * Notifies the player only when a selection was actually pending.
     */
    public static void cancel(ServerPlayer player) {
        if (PENDING_WORKERS.remove(player.getUUID()) == null) {
            return;
        }

        setSelectionState(player, false);
        player.displayClientMessage(Component.translatable(
                "message.manorfolk.bed_assignment_cancelled"
        ), true);
    }

    /**
     * Sends the selection on/off state to this one player's client.
     */
    private static void setSelectionState(ServerPlayer player, boolean active) {
        PacketDistributor.sendToPlayer(player, new BedAssignmentStatePayload(active));
    }

    /**
     * Searches every level of the server for a loaded entity with this UUID; null when none is
     * found or it is not a villager.
     */
    private static Villager findWorker(ServerPlayer player, UUID workerId) {
        for (ServerLevel level : player.getServer().getAllLevels()) {
            Entity entity = level.getEntity(workerId);
            if (entity instanceof Villager villager) {
                return villager;
            }
        }

        return null;
    }

    /**
     * Allowed when the player manages the worker through a farm or owns it in the estate ledger.
     */
    private static boolean canManageWorker(ServerPlayer player, UUID workerId) {
        return FarmRegistry.isWorkerManagedBy(player.getServer(), player.getUUID(), workerId)
                || EstateLedgerRegistry.isWorkerOwnedBy(player.getServer(), player.getUUID(), workerId);
    }
}
