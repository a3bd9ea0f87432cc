/*
 * Links hired villagers to shearing stands through a two-step player interaction. `select` records
 * a pending station pick per player in memory. `handleAssignment` then writes the stand's
 * dimension, position and id into the villager's persistent data and registers the worker on the
 * stand. `getAssignment` reads that tag back, and `workArea`, `reconcile`, `clear` and the gate
 * logic all depend on it. Removals aimed at stands in unloaded chunks are queued in an overworld
 * `SavedData` and applied when that stand is next reconciled.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;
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

public final class ShepherdAssignmentManager {
    /**
     * Key of the compound in the villager's persistent data whose Dimension, Position and
     * StationId entries `handleAssignment` writes and `getAssignment` reads.
     */
    private static final String ASSIGNMENT = "ManorfolkShepherdStation";
    /**
     * Pending station picks keyed by player UUID, at most one per player and held only in memory.
     * A pick is removed when the same stand is picked again, after a successful assignment, or
     * when the stand turns out to be gone or replaced.
     */
    private static final Map<UUID, StationAssignment> SELECTIONS = new HashMap<>();

    private ShepherdAssignmentManager() {}

    /**
     * Identifies a stand by location plus its stationId, so a different stand placed at the same
     * position no longer matches.
     */
    public record StationAssignment(ResourceKey<Level> dimension, BlockPos pos, UUID stationId) {
    }

    /**
     * Returns empty when any of the three entries is missing or the dimension string does not
     * parse, so a partial or malformed tag counts as no assignment.
     */
    public static Optional<StationAssignment> getAssignment(Villager worker) {
        var tag = worker.getPersistentData().getCompound(ASSIGNMENT);
        var dimension = ResourceLocation.tryParse(tag.getString("Dimension"));
        if (dimension == null || !tag.hasUUID("StationId") || !tag.contains("Position", Tag.TAG_LONG)) return Optional.empty();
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
     * Idle status is the same as for lumberjacks, by delegation.
     */
    public static WorkerStatus idleStatus(Villager worker) {
        return LumberjackAssignmentManager.idleStatus(worker);
    }

    /**
     * Yields the stand position only while the villager is in the stand's dimension, so
     * coordinates from another dimension are never used as a work target.
     */
    public static Optional<BlockPos> workArea(Villager worker) {
        return getAssignment(worker)
                .filter(ref -> ref.dimension().equals(worker.level().dimension()))
                .map(StationAssignment::pos);
    }

    /**
     * Picking a stand first clears any field or lumberjack selection, so a player has only one
     * kind of pending pick. Because record equality compares dimension, position and id, clicking
     * the same stand again toggles the pick off.
     */
    public static void select(Player player, ShearingStandBlockEntity station) {
        if (!(station.getLevel() instanceof ServerLevel level) || !player.isAlive() || player.isSpectator()) return;
        station.claim(player);
        if (!station.canEdit(player)) {
            message(player, "shepherd_station_not_owned");
            return;
        }
        FieldSelectionManager.clear(player.getUUID());
        LumberjackAssignmentManager.clearSelection(player.getUUID());
        var selection = new StationAssignment(level.dimension(), station.getBlockPos(), station.getStationId());
        if (selection.equals(SELECTIONS.get(player.getUUID()))) {
            clearSelection(player.getUUID());
            message(player, "shepherd_selection_cancelled");
        } else {
            SELECTIONS.put(player.getUUID(), selection);
            message(player, "shepherd_station_selected");
        }
    }

    /**
     * Returns PASS only when not on the server or when the player has no pending pick, leaving the
     * interaction to normal handling. Every other outcome, including refusals, returns SUCCESS.
     * Checks run in this order: ownership, adulthood, no other job or pending release, stand
     * loaded in the player's dimension, stand still carrying the same id, and editing rights.
     */
    public static InteractionResult handleAssignment(Player player, Villager worker) {
        if (!(player.level() instanceof ServerLevel level)) return InteractionResult.PASS;
        var selection = SELECTIONS.get(player.getUUID());
        if (selection == null) return InteractionResult.PASS;
        if (!canManage(player, worker)) {
            message(player, "shepherd_worker_not_owned");
            return InteractionResult.SUCCESS;
        }
        if (worker.isBaby()) {
            message(player, "shepherd_adult_required");
            return InteractionResult.SUCCESS;
        }
        if (AssignedWorkerManager.hasPersistentAssignments(worker) || LumberjackAssignmentManager.hasAssignment(worker) || WorkerReleaseManager.isPending(worker)) {
            message(player, "shepherd_release_first");
            return InteractionResult.SUCCESS;
        }
        // The pick is kept here so the player can retry once the stand's chunk is loaded or they
        // return to its dimension.
        if (!selection.dimension().equals(level.dimension()) || !level.hasChunkAt(selection.pos())) {
            message(player, "shepherd_station_unavailable");
            return InteractionResult.SUCCESS;
        }
        // A missing stand or one with a new id can never match, so the pick is discarded rather
        // than kept.
        if (!(level.getBlockEntity(selection.pos()) instanceof ShearingStandBlockEntity station)
                || !station.getStationId().equals(selection.stationId())) {
            clearSelection(player.getUUID());
            message(player, "shepherd_station_missing");
            return InteractionResult.SUCCESS;
        }
        if (!station.canEdit(player)) {
            message(player, "shepherd_station_not_owned");
            return InteractionResult.SUCCESS;
        }

        // Clearing first detaches the villager from any earlier stand (or queues that removal) and
        // drops its gate state, so moving a shepherd between stands leaves it registered on only
        // one.
        clear(worker);
        var tag = new CompoundTag();
        tag.putString("Dimension", selection.dimension().location().toString());
        tag.putLong("Position", selection.pos().asLong());
        tag.putUUID("StationId", selection.stationId());
        worker.getPersistentData().put(ASSIGNMENT, tag);
        station.assignWorker(worker.getUUID(), WorkerEmploymentManager.getWorkerName(worker));
        station.rememberWorkerLevel(worker.getUUID(), ShepherdLevels.getLevel(worker), ShepherdLevels.supportedLevel(worker));
        AssignedWorkerManager.retainInventoryAccess(worker.getUUID());
        WorkerEmploymentManager.setShepherdProfession(worker);
        WorkerEmploymentManager.ensureWorkerPersistence(worker);
        // Halting movement, dismounting and forgetting social state lets the villager start the
        // new job from rest, in WAITING_FOR_SHEEP.
        worker.getNavigation().stop();
        worker.stopRiding();
        WorkerSocialManager.forget(worker);
        WorkerStatusManager.set(worker, WorkerStatus.WAITING_FOR_SHEEP);
        clearSelection(player.getUUID());
        message(player, "shepherd_assigned");
        return InteractionResult.SUCCESS;
    }

    /**
     * 36.0 is a squared distance, so the player must be within 6 blocks and in the same level. The
     * worker must also be hired and recorded as the player's in the estate ledger.
     */
    public static boolean canManage(Player player, Villager worker) {
        return player.level() instanceof ServerLevel level
                && player.isAlive()
                && !player.isSpectator()
                && worker.isAlive()
                && worker.level() == level
                && player.distanceToSqr(worker) <= 36.0D
                && WorkerEmploymentManager.isHired(worker)
                && EstateLedgerRegistry.isWorkerOwnedBy(level.getServer(), player.getUUID(), worker.getUUID());
    }

    /**
     * An assignment that conflicts with not being hired, or with a field or lumberjack job, is
     * wiped. If the stand's dimension or chunk is not loaded, nothing changes and the tag
     * survives. A matching loaded stand gets queued removals applied, then this worker's name,
     * levels and status are re-registered. Otherwise the profession and status are reset but the
     * tag is left in place.
     */
    public static void reconcile(Villager worker) {
        var ref = getAssignment(worker).orElse(null);
        if (ref == null || !(worker.level() instanceof ServerLevel current)) return;
        if (!WorkerEmploymentManager.isHired(worker) || AssignedWorkerManager.hasPersistentAssignments(worker) || LumberjackAssignmentManager.hasAssignment(worker)) {
            clear(worker);
            return;
        }
        var level = current.getServer().getLevel(ref.dimension());
        if (level == null || !level.hasChunkAt(ref.pos())) return;
        if (level.getBlockEntity(ref.pos()) instanceof ShearingStandBlockEntity station && station.getStationId().equals(ref.stationId())) {
            applyPendingRemovals(station);
            station.assignWorker(worker.getUUID(), WorkerEmploymentManager.getWorkerName(worker));
            station.rememberWorkerLevel(worker.getUUID(), ShepherdLevels.getLevel(worker), ShepherdLevels.supportedLevel(worker));
            station.rememberWorkerStatus(worker.getUUID(), WorkerStatusManager.get(worker).id());
        } else {
            WorkerEmploymentManager.clearWorkstationProfession(worker);
            WorkerStatusManager.set(worker, WorkerStatus.UNASSIGNED);
            worker.getNavigation().stop();
        }
    }

    /**
     * The assignment is read before the tag is removed because `removeMember` needs its stand
     * reference. Gate forgetting closes gates this villager left open.
     */
    public static void clear(Villager worker) {
        ShepherdGateManager.forget(worker);
        getAssignment(worker).ifPresent(ref -> removeMember(worker, ref, worker.getUUID()));
        worker.getPersistentData().remove(ASSIGNMENT);
    }

    /**
     * When the stand's dimension or chunk is not loaded, the removal is queued under the
     * stationId. A loaded position holding another block or a different id is left alone.
     */
    private static void removeMember(Villager worker, StationAssignment ref, UUID member) {
        if (!(worker.level() instanceof ServerLevel current)) return;
        var level = current.getServer().getLevel(ref.dimension());
        if (level == null || !level.hasChunkAt(ref.pos())) {
            // Station not loaded: remember the removal until the station is reconciled.
            Removals.get(current).add(ref.stationId(), member);
            return;
        }
        if (level.getBlockEntity(ref.pos()) instanceof ShearingStandBlockEntity station
                && station.getStationId().equals(ref.stationId())) {
            station.removeWorker(member);
        }
    }

    /**
     * When the villager's UUID differs from previousId, the old id is taken off the stand (or
     * queued), and `reconcile` then registers the current id.
     */
    public static void transferWorkerId(UUID previousId, Villager worker) {
        if (!previousId.equals(worker.getUUID())) {
            getAssignment(worker).ifPresent(ref -> removeMember(worker, ref, previousId));
        }
        reconcile(worker);
    }

    /**
     * For each worker id on the stand, every server level is searched for a loaded villager with
     * that UUID. Only villagers whose tag still names this stationId are reset. Their tag is not
     * removed, and villagers not loaded here are left for `reconcile` to handle later.
     */
    public static void stationRemoved(ShearingStandBlockEntity station) {
        if (!(station.getLevel() instanceof ServerLevel level)) return;
        for (var assigned : station.getAssignedWorkerIds()) {
            for (var candidate : level.getServer().getAllLevels()) {
                if (!(candidate.getEntity(assigned) instanceof Villager worker)) continue;
                if (getAssignment(worker).filter(ref -> ref.stationId().equals(station.getStationId())).isPresent()) {
                    WorkerEmploymentManager.clearWorkstationProfession(worker);
                    WorkerStatusManager.set(worker, WorkerStatus.UNASSIGNED);
                    worker.getNavigation().stop();
                }
            }
        }
    }

    /**
     * Queued removals come first, and `take` empties the queue for this stand. Then any listed
     * worker the estate ledger marks as dismissed is dropped.
     */
    public static void applyPendingRemovals(ShearingStandBlockEntity station) {
        if (!(station.getLevel() instanceof ServerLevel level)) return;
        for (var worker : Removals.get(level).take(station.getStationId())) station.removeWorker(worker);
        for (var worker : station.getAssignedWorkerIds()) {
            if (EstateLedgerRegistry.isWorkerDismissed(level, worker)) station.removeWorker(worker);
        }
    }

    /**
     * Passing true shows the translated message above the hotbar rather than in chat.
     */
    private static void message(Player player, String key) {
        player.displayClientMessage(Component.translatable("message.manorfolk." + key), true);
    }

    /** Worker removals queued for stations whose chunk was not loaded at the time. */
    private static final class Removals extends SavedData {
        /**
         * Station id mapped to the worker ids still to be removed from it.
         */
        private final Map<UUID, Set<UUID>> entries = new HashMap<>();

        /**
         * Always stored in the overworld's data storage, so every level shares one queue under
         * this name.
         */
        static Removals get(ServerLevel level) {
            return level.getServer().overworld().getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Removals::new, Removals::load, null),
                    "manorfolk_shepherd_station_removals");
        }

        void add(UUID station, UUID worker) {
            // Marks dirty only when the worker is newly queued; a duplicate add leaves the data
            // unchanged.
            if (entries.computeIfAbsent(station, ignored -> new HashSet<>()).add(worker)) setDirty();
        }

        /**
         * Removes and returns the whole set for the stand. When nothing is queued it returns an
         * empty immutable set without marking dirty.
         */
        Set<UUID> take(UUID station) {
            var result = entries.remove(station);
            if (result == null) return Set.of();
            setDirty();
            return result;
        }

        /**
         * Entries lacking either UUID are skipped; the rest are regrouped by Station.
         */
        private static Removals load(CompoundTag tag, HolderLookup.Provider registries) {
            var result = new Removals();
            for (var raw : tag.getList("Entries", Tag.TAG_COMPOUND)) {
                var entry = (CompoundTag) raw;
                if (entry.hasUUID("Station") && entry.hasUUID("Worker")) {
                    result.entries.computeIfAbsent(entry.getUUID("Station"), ignored -> new HashSet<>()).add(entry.getUUID("Worker"));
                }
            }
            return result;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            var list = new ListTag();
            entries.forEach((station, workers) -> workers.forEach(worker -> {
                var entry = new CompoundTag();
                entry.putUUID("Station", station);
                entry.putUUID("Worker", worker);
                list.add(entry);
            }));
            tag.put("Entries", list);
            return tag;
        }
    }
}
