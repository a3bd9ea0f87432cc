/*
 * Per-level saved data that keeps a snapshot of each estate ledger's state, keyed by block
 * position, plus a set of dismissed worker ids. Ledger block entities push their state in through
 * initialize and update. Both calls drop snapshots at other positions with the same estate id, so
 * within a level an estate id has at most one position. Queries scan these snapshots, for this
 * level or all server levels, to find owned workers, owned estate ids or a live ledger. Dismissals
 * are recorded in one level but looked up and consumed across all levels. The data is written
 * under "manorfolk_estate_ledgers" with each position packed into a long.
 */
package com.dravirel.manorfolk.estate;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class EstateLedgerRegistry extends SavedData {
    private static final String DATA_NAME = "manorfolk_estate_ledgers";
    /**
     * Builds an empty registry when nothing is saved, else load() reads it.
     */
    private static final Factory<EstateLedgerRegistry> FACTORY =
            new Factory<>(EstateLedgerRegistry::new, EstateLedgerRegistry::load);

    /**
     * Snapshot tags from saveEstateState; the queries here read their EstateId, Owner and Workers
     * keys.
     */
    private final Map<BlockPos, CompoundTag> estates = new HashMap<>();
    private final Set<UUID> dismissedWorkers = new HashSet<>();

    public static void initialize(EstateLedgerBlockEntity ledger, boolean loadedFromBlockData) {
        if (!(ledger.getLevel() instanceof ServerLevel level)) {
            return;
        }
        EstateLedgerRegistry registry = get(level);
        BlockPos position = ledger.getBlockPos().immutable();
        CompoundTag stored = registry.estates.get(position);
        // The stored snapshot wins when the ledger did not come from its own block data. It also
        // wins when isEmptyReplacementFor accepts it. The copy keeps the ledger from sharing the
        // registry's tag; either way the ledger's resulting state is written back below.
        if (stored != null && (!loadedFromBlockData || ledger.isEmptyReplacementFor(stored))) {
            ledger.restoreEstateState(stored.copy());
        }
        // Clears entries for this estate id at other positions before storing, keeping one
        // position per estate id.
        registry.removeOtherPositions(ledger.getEstateId(), position);
        registry.estates.put(position, ledger.saveEstateState());
        registry.setDirty();
    }

    public static void update(EstateLedgerBlockEntity ledger) {
        if (!(ledger.getLevel() instanceof ServerLevel level)) {
            return;
        }
        EstateLedgerRegistry registry = get(level);
        registry.removeOtherPositions(ledger.getEstateId(), ledger.getBlockPos());
        registry.estates.put(ledger.getBlockPos().immutable(), ledger.saveEstateState());
        registry.setDirty();
    }

    /**
     * Searches only this level and returns a ledger only if both the snapshot and the live block
     * entity carry the id; null otherwise.
     */
    public static EstateLedgerBlockEntity findLoadedLedger(ServerLevel level, UUID estateId) {
        EstateLedgerRegistry registry = get(level);
        for (Map.Entry<BlockPos, CompoundTag> entry : registry.estates.entrySet()) {
            CompoundTag state = entry.getValue();
            if (state.hasUUID("EstateId")
                    && state.getUUID("EstateId").equals(estateId)
                    && level.getBlockEntity(entry.getKey()) instanceof EstateLedgerBlockEntity ledger
                    && ledger.getEstateId().equals(estateId)) {
                return ledger;
            }
        }
        return null;
    }

    /**
     * Reads worker records from stored snapshots, not live entities. visitedEstates counts an
     * estate id found in several levels once, first level first; visitedWorkers keeps a worker
     * listed in two estates once.
     */
    public static List<EstateLedgerBlockEntity.WorkerRecord> findWorkersOwnedBy(MinecraftServer server, UUID ownerId) {
        List<EstateLedgerBlockEntity.WorkerRecord> workers = new ArrayList<>();
        Set<UUID> visitedEstates = new HashSet<>();
        Set<UUID> visitedWorkers = new HashSet<>();
        for (ServerLevel level : server.getAllLevels()) {
            EstateLedgerRegistry registry = get(level);
            for (CompoundTag state : registry.estates.values()) {
                if (state.hasUUID("EstateId")
                        && state.hasUUID("Owner")
                        && state.getUUID("Owner").equals(ownerId)
                        && visitedEstates.add(state.getUUID("EstateId"))) {
                    ListTag roster = state.getList("Workers", Tag.TAG_COMPOUND);
                    for (int index = 0; index < roster.size(); index++) {
                        EstateLedgerBlockEntity.WorkerRecord worker =
                                EstateLedgerBlockEntity.WorkerRecord.load(roster.getCompound(index));
                        if (visitedWorkers.add(worker.id())) {
                            workers.add(worker);
                        }
                    }
                }
            }
        }
        return workers;
    }

    public static boolean isWorkerOwnedBy(MinecraftServer server, UUID ownerId, UUID workerId) {
        // Rebuilds the whole owned-worker list on every call.
        return findWorkersOwnedBy(server, ownerId).stream().anyMatch(worker -> worker.id().equals(workerId));
    }

    public static Set<UUID> findEstateIdsOwnedBy(MinecraftServer server, UUID ownerId) {
        Set<UUID> ids = new HashSet<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (CompoundTag state : get(level).estates.values()) {
                if (state.hasUUID("EstateId") && state.hasUUID("Owner") && state.getUUID("Owner").equals(ownerId)) {
                    ids.add(state.getUUID("EstateId"));
                }
            }
        }
        return Set.copyOf(ids);
    }

    /**
     * Only this level is searched. Roster tags are changed in place inside the stored snapshot, so
     * setDirty is enough to persist them. A blank newName keeps the old name.
     */
    public static void replaceWorkerId(
            ServerLevel level, UUID estateId, UUID oldWorkerId, UUID newWorkerId, String newName) {
        EstateLedgerRegistry registry = get(level);
        for (CompoundTag state : registry.estates.values()) {
            if (!state.hasUUID("EstateId") || !state.getUUID("EstateId").equals(estateId)) {
                continue;
            }
            ListTag roster = state.getList("Workers", Tag.TAG_COMPOUND);
            boolean changed = false;
            for (int index = 0; index < roster.size(); index++) {
                CompoundTag worker = roster.getCompound(index);
                if (worker.hasUUID("Id") && worker.getUUID("Id").equals(oldWorkerId)) {
                    worker.putUUID("Id", newWorkerId);
                    if (!newName.isBlank()) {
                        worker.putString("Name", newName);
                    }
                    changed = true;
                }
            }
            if (changed) {
                registry.setDirty();
            }
        }
    }

    public static void markWorkerDismissed(ServerLevel level, UUID workerId) {
        EstateLedgerRegistry registry = get(level);
        // A repeated add returns false, so an already dismissed id does not mark the data dirty
        // again.
        if (registry.dismissedWorkers.add(workerId)) {
            registry.setDirty();
        }
    }

    /**
     * Checks every level, whichever level recorded the dismissal.
     */
    public static boolean isWorkerDismissed(ServerLevel currentLevel, UUID workerId) {
        for (ServerLevel level : currentLevel.getServer().getAllLevels()) {
            if (get(level).dismissedWorkers.contains(workerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the id from every level's set and returns true if any held it, so one dismissal is
     * consumed only once.
     */
    public static boolean consumeWorkerDismissal(ServerLevel currentLevel, UUID workerId) {
        boolean dismissed = false;
        for (ServerLevel level : currentLevel.getServer().getAllLevels()) {
            EstateLedgerRegistry registry = get(level);
            if (registry.dismissedWorkers.remove(workerId)) {
                registry.setDirty();
                dismissed = true;
            }
        }
        return dismissed;
    }

    private void removeOtherPositions(UUID estateId, BlockPos currentPosition) {
        estates.entrySet().removeIf(entry -> !entry.getKey().equals(currentPosition)
                && entry.getValue().hasUUID("EstateId")
                && entry.getValue().getUUID("EstateId").equals(estateId));
    }

    private static EstateLedgerRegistry get(ServerLevel level) {
        // Creates and caches the registry in this level's data storage on first use.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, CompoundTag> entry : estates.entrySet()) {
            // Position goes on a copy so the in-memory snapshot stays unchanged.
            CompoundTag saved = entry.getValue().copy();
            saved.putLong("Position", entry.getKey().asLong());
            list.add(saved);
        }
        tag.put("Estates", list);
        ListTag dismissed = new ListTag();
        for (UUID workerId : dismissedWorkers) {
            CompoundTag workerTag = new CompoundTag();
            workerTag.putUUID("Id", workerId);
            dismissed.add(workerTag);
        }
        tag.put("DismissedWorkers", dismissed);
        return tag;
    }

    private static EstateLedgerRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        EstateLedgerRegistry registry = new EstateLedgerRegistry();
        ListTag list = tag.getList("Estates", Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag saved = list.getCompound(index);
            // Entries without a long Position are dropped; loaded snapshots keep the Position key
            // in their tag.
            if (saved.contains("Position", Tag.TAG_LONG)) {
                registry.estates.put(BlockPos.of(saved.getLong("Position")), saved.copy());
            }
        }
        ListTag dismissed = tag.getList("DismissedWorkers", Tag.TAG_COMPOUND);
        for (int index = 0; index < dismissed.size(); index++) {
            CompoundTag workerTag = dismissed.getCompound(index);
            // Dismissal entries without an Id are skipped.
            if (workerTag.hasUUID("Id")) {
                registry.dismissedWorkers.add(workerTag.getUUID("Id"));
            }
        }
        return registry;
    }
}
