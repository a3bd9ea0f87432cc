/*
 * Links hired villagers to chopping-block stations. A player first selects a station, held in a
 * static in-memory map keyed by the player's UUID, then uses a villager. handleAssignment checks
 * ownership and conflicting jobs, writes the assignment into the villager's persistent data and
 * registers the worker at the station. reconcile re-registers a worker or drops its assignment.
 * clear and transferWorkerId remove station membership; when the station's chunk is unloaded, the
 * removal is queued in saved Removals data and applyPendingRemovals replays it later.
 * stationRemoved resets the profession and status of workers still pointing at a removed station.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.estate.EstateLedgerRegistry;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FieldSelectionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class LumberjackAssignmentManager {
    /**
     * Key in the villager's persistent data; the tag holds Dimension as a string, Position as a
     * packed long, and StationId.
     */
    private static final String ASSIGNMENT = "ManorfolkLumberjackStation";
    /**
     * Pending selections are kept only in memory, so they do not survive a server restart.
     */
    private static final Map<UUID, StationAssignment> SELECTIONS = new HashMap<>();

    private LumberjackAssignmentManager() {
    }

    /**
     * stationId tells a replacement block at the same position apart from the station that was
     * selected.
     */
    public record StationAssignment(ResourceKey<Level> dimension, BlockPos pos, UUID stationId) {
    }

    public static Optional<StationAssignment> getAssignment(Villager worker) {
        CompoundTag tag = worker.getPersistentData().getCompound(ASSIGNMENT);
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("Dimension"));
        // If any field is missing or malformed, the result is empty, so a partial tag counts as no
        // assignment.
        if (dimension == null || !tag.hasUUID("StationId") || !tag.contains("Position", Tag.TAG_LONG)) {
            return Optional.empty();
        }
        return Optional.of(new StationAssignment(
                ResourceKey.create(Registries.DIMENSION, dimension),
                BlockPos.of(tag.getLong("Position")),
                tag.getUUID("StationId")));
    }

    public static boolean hasAssignment(Villager worker) {
        return getAssignment(worker).isPresent();
    }

    public static boolean hasSelection(UUID player) {
        return SELECTIONS.containsKey(player);
    }

    public static void clearSelection(UUID player) {
        SELECTIONS.remove(player);
    }

    /**
     * Checks run in order: a lumberjack assignment first, then shepherd, then crop assignments.
     */
    public static WorkerStatus idleStatus(Villager worker) {
        if (hasAssignment(worker)) {
            return WorkerStatus.WAITING_FOR_TREES;
        }
        if (ShepherdAssignmentManager.hasAssignment(worker)) {
            return WorkerStatus.WAITING_FOR_SHEEP;
        }
        return AssignedWorkerManager.hasPersistentAssignments(worker) ? WorkerStatus.WAITING_FOR_CROPS : WorkerStatus.UNASSIGNED;
    }

    public static Optional<BlockPos> workArea(Villager worker) {
        // Empty when the worker is in a different dimension from its station, so callers never get
        // coordinates in another level.
        return getAssignment(worker)
                .filter(assignment -> assignment.dimension().equals(worker.level().dimension()))
                .map(StationAssignment::pos);
    }

    public static void select(Player player, ChoppingBlockEntity station) {
        if (!(station.getLevel() instanceof ServerLevel level) || !player.isAlive() || player.isSpectator()) {
            return;
        }
        // claim runs before the ownership check, so canEdit sees the station's state after
        // claiming.
        station.claim(player);
        if (!station.canEdit(player)) {
            message(player, "lumberjack_station_not_owned");
            return;
        }
        // Clears field and shepherd selections, so a player holds only one kind of pending
        // selection at a time.
        FieldSelectionManager.clear(player.getUUID());
        ShepherdAssignmentManager.clearSelection(player.getUUID());
        StationAssignment selected = new StationAssignment(
                level.dimension(), station.getBlockPos(), station.getStationId());
        StationAssignment previous = SELECTIONS.get(player.getUUID());
        // Record equality compares dimension, position and station id; selecting the same station
        // again cancels the selection.
        if (selected.equals(previous)) {
            clearSelection(player.getUUID());
            message(player, "lumberjack_selection_cancelled");
            return;
        }
        SELECTIONS.put(player.getUUID(), selected);
        message(player, "lumberjack_station_selected");
    }

    /**
     * PASS when nothing is selected lets the normal villager interaction happen; every outcome
     * that shows a message returns SUCCESS, which consumes the interaction.
     */
    public static InteractionResult handleAssignment(Player player, Villager worker) {
        if (!(player.level() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        StationAssignment selected = SELECTIONS.get(player.getUUID());
        if (selected == null) {
            return InteractionResult.PASS;
        }
        if (!canManage(player, worker)) {
            message(player, "lumberjack_worker_not_owned");
            return InteractionResult.SUCCESS;
        }
        if (worker.isBaby()) {
            message(player, "lumberjack_adult_required");
            return InteractionResult.SUCCESS;
        }
        // A worker holding a crop or shepherd job, or with a release pending, must be freed before
        // it can be reassigned.
        if (AssignedWorkerManager.hasPersistentAssignments(worker) || ShepherdAssignmentManager.hasAssignment(worker)
                || WorkerReleaseManager.isPending(worker)) {
            message(player, "lumberjack_release_first");
            return InteractionResult.SUCCESS;
        }
        // The selection is kept here, so the player can retry once the chunk is loaded or they are
        // in the right dimension.
        if (!selected.dimension().equals(level.dimension()) || !level.hasChunkAt(selected.pos())) {
            message(player, "lumberjack_station_unavailable");
            return InteractionResult.SUCCESS;
        }
        // A missing or replaced station can never match again, so the selection is discarded.
        if (!(level.getBlockEntity(selected.pos()) instanceof ChoppingBlockEntity station)
                || !station.getStationId().equals(selected.stationId())) {
            clearSelection(player.getUUID());
            message(player, "lumberjack_station_missing");
            return InteractionResult.SUCCESS;
        }
        if (!station.canEdit(player)) {
            message(player, "lumberjack_station_not_owned");
            return InteractionResult.SUCCESS;
        }

        // Removes the worker from any previous station before the new tag overwrites the old one.
        clear(worker);
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", selected.dimension().location().toString());
        tag.putLong("Position", selected.pos().asLong());
        tag.putUUID("StationId", selected.stationId());
        worker.getPersistentData().put(ASSIGNMENT, tag);
        station.assignWorker(worker.getUUID(), WorkerEmploymentManager.getWorkerName(worker));
        station.rememberWorkerLevel(worker.getUUID(),
                LumberjackLevels.getLevel(worker), LumberjackLevels.supportedLevel(worker));
        AssignedWorkerManager.retainInventoryAccess(worker.getUUID());
        WorkerEmploymentManager.setLumberjackProfession(worker);
        WorkerEmploymentManager.ensureWorkerPersistence(worker);
        // Stops pathing and dismounts, for example from a bench anchor, so the worker starts fresh
        // at its new job.
        worker.getNavigation().stop();
        worker.stopRiding();
        WorkerSocialManager.forget(worker);
        WorkerStatusManager.set(worker, WorkerStatus.WAITING_FOR_TREES);
        // A selection is used up after one successful assignment.
        clearSelection(player.getUUID());
        message(player, "lumberjack_assigned");
        return InteractionResult.SUCCESS;
    }

    public static boolean canManage(Player player, Villager worker) {
        // The worker must be within 6 blocks (squared distance 36), hired, and recorded in the
        // estate ledger as owned by this player.
        return player.level() instanceof ServerLevel level
                && player.isAlive()
                && !player.isSpectator()
                && worker.isAlive()
                && worker.level() == level
                && player.distanceToSqr(worker) <= 36.0
                && WorkerEmploymentManager.isHired(worker)
                && EstateLedgerRegistry.isWorkerOwnedBy(level.getServer(),
                        player.getUUID(), worker.getUUID());
    }

    /** Re-registers the worker at its assigned station, or drops the assignment if the worker can no longer hold it. */
    public static void reconcile(Villager worker) {
        StationAssignment assignment = getAssignment(worker).orElse(null);
        if (assignment == null) {
            return;
        }
        if (!(worker.level() instanceof ServerLevel current)) {
            return;
        }
        // A worker that is no longer hired, or now holds another kind of job, loses its station
        // assignment entirely.
        if (!WorkerEmploymentManager.isHired(worker)
                || AssignedWorkerManager.hasPersistentAssignments(worker)
                || ShepherdAssignmentManager.hasAssignment(worker)) {
            clear(worker);
            return;
        }
        ServerLevel level = current.getServer().getLevel(assignment.dimension());
        // When the station's level or chunk is unavailable, the assignment is left untouched for a
        // later call.
        if (level == null || !level.hasChunkAt(assignment.pos())) {
            return;
        }
        if (level.getBlockEntity(assignment.pos()) instanceof ChoppingBlockEntity station
                && station.getStationId().equals(assignment.stationId())) {
            // Queued removals run before re-registering, so this worker is re-added even if the
            // queue held its own id.
            applyPendingRemovals(station);
            station.assignWorker(worker.getUUID(), WorkerEmploymentManager.getWorkerName(worker));
            station.rememberWorkerLevel(worker.getUUID(),
                    LumberjackLevels.getLevel(worker), LumberjackLevels.supportedLevel(worker));
            station.rememberWorkerStatus(worker.getUUID(), WorkerStatusManager.get(worker).id());
            return;
        }
        // The station is gone or replaced: the profession and status are reset, but the assignment
        // tag is left in place.
        WorkerEmploymentManager.clearWorkstationProfession(worker);
        WorkerStatusManager.set(worker, WorkerStatus.UNASSIGNED);
        worker.getNavigation().stop();
    }

    public static void clear(Villager worker) {
        getAssignment(worker).ifPresent(assignment ->
                removeMember(worker, assignment, worker.getUUID()));
        worker.getPersistentData().remove(ASSIGNMENT);
    }

    private static void removeMember(Villager worker, StationAssignment assignment, UUID member) {
        if (!(worker.level() instanceof ServerLevel current)) {
            return;
        }
        ServerLevel level = current.getServer().getLevel(assignment.dimension());
        if (level == null || !level.hasChunkAt(assignment.pos())) {
            // The station cannot be reached, so the removal is queued by station id in data stored
            // on the overworld, whatever the station's dimension.
            Removals.get(current).add(assignment.stationId(), member);
            return;
        }
        if (level.getBlockEntity(assignment.pos()) instanceof ChoppingBlockEntity station
                && station.getStationId().equals(assignment.stationId())) {
            station.removeWorker(member);
        }
    }

    /** Removes the station membership held under a previous worker id, then reconciles the current one. */
    public static void transferWorkerId(UUID previousId, Villager worker) {
        // When the id has not changed there is no old membership to remove, and only reconcile
        // runs.
        if (!previousId.equals(worker.getUUID())) {
            getAssignment(worker).ifPresent(assignment ->
                    removeMember(worker, assignment, previousId));
        }
        reconcile(worker);
    }

    public static void stationRemoved(ChoppingBlockEntity station) {
        if (!(station.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Looks up each assigned id in every level; only villagers whose tag still names this
        // station id are reset, and their assignment tags are not removed here.
        for (UUID id : station.getAssignedWorkerIds()) {
            for (ServerLevel dimension : level.getServer().getAllLevels()) {
                if (dimension.getEntity(id) instanceof Villager worker && getAssignment(worker)
                        .filter(assignment -> assignment.stationId().equals(station.getStationId()))
                        .isPresent()) {
                    WorkerEmploymentManager.clearWorkstationProfession(worker);
                    WorkerStatusManager.set(worker, WorkerStatus.UNASSIGNED);
                    worker.getNavigation().stop();
                }
            }
        }
    }

    /** Applies worker removals queued while the station's chunk was unloaded, and drops dismissed workers. */
    public static void applyPendingRemovals(ChoppingBlockEntity station) {
        if (!(station.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // take deletes the queue entry, so each queued removal is applied once.
        for (UUID id : Removals.get(level).take(station.getStationId())) {
            station.removeWorker(id);
        }
        // Also drops workers the estate ledger records as dismissed, even without a queued entry.
        for (UUID id : station.getAssignedWorkerIds()) {
            if (EstateLedgerRegistry.isWorkerDismissed(level, id)) {
                station.removeWorker(id);
            }
        }
    }

    private static void message(Player player, String key) {
        // Passing true shows the translated message on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable("message.manorfolk." + key), true);
    }

    /** Worker-to-station dismissals waiting for the station block's chunk to return. */
    private static final class Removals extends SavedData {
        private final Map<UUID, Set<UUID>> entries = new HashMap<>();

        private Removals() {}

        private static Removals get(ServerLevel level) {
            // Fetches or creates one instance under this name in the overworld's data storage,
            // shared by stations in every dimension.
            return level.getServer().overworld().getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Removals::new, Removals::load, null),
                    "manorfolk_station_removals");
        }

        private void add(UUID station, UUID worker) {
            // The data is marked dirty only when the pair is new; a duplicate leaves it unchanged.
            if (entries.computeIfAbsent(station, ignored -> new HashSet<>()).add(worker)) {
                setDirty();
            }
        }

        private Set<UUID> take(UUID station) {
            Set<UUID> removed = entries.remove(station);
            if (removed == null) {
                return Set.of();
            }
            // Marks the data dirty only when something was actually taken.
            setDirty();
            return removed;
        }

        private static Removals load(CompoundTag tag, HolderLookup.Provider registries) {
            Removals data = new Removals();
            for (Tag element : tag.getList("Entries", Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) element;
                // Entries missing either UUID are skipped, not loaded.
                if (entry.hasUUID("Station") && entry.hasUUID("Worker")) {
                    data.entries.computeIfAbsent(entry.getUUID("Station"), ignored -> new HashSet<>())
                            .add(entry.getUUID("Worker"));
                }
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            // Flattens each station's set into one entry per pair: a station with two queued
            // workers writes two entries, which load merges back into a single set.
            entries.forEach((station, workers) -> workers.forEach(worker -> {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("Station", station);
                entry.putUUID("Worker", worker);
                list.add(entry);
            }));
            tag.put("Entries", list);
            return tag;
        }
    }
}
