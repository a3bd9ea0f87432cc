/*
 * Per-dimension saved data that mirrors each field flag's steward, field number, colour, crop
 * rotation, storage state and assigned worker ids, together with last-seen snapshots of those
 * workers, so a steward's estate report can be built while flags or villagers sit in unloaded
 * chunks. Flag block entities push their state through update and remove, and villager changes go
 * through updateWorker, which patches matching entries in every level. createReport refreshes
 * entries in loaded chunks, sorts the fields and adds the steward's ledger workers that hold no
 * field. Once auditManor has run for a steward, the overworld's data records it, and later reports
 * hide workers that are not present, hired estate workers.
 */
package com.dravirel.manorfolk.field;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.estate.EstateLedgerRegistry;
import com.dravirel.manorfolk.villager.LumberjackAssignmentManager;
import com.dravirel.manorfolk.villager.LumberjackLevels;
import com.dravirel.manorfolk.villager.ShepherdAssignmentManager;
import com.dravirel.manorfolk.villager.ShepherdLevels;
import com.dravirel.manorfolk.villager.WorkerBedAssignmentManager;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerHungerManager;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkerLevelManager;
import com.dravirel.manorfolk.villager.WorkerStatus;
import com.dravirel.manorfolk.villager.WorkerStatusManager;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Each ServerLevel holds its own instance in its data storage, keyed by flag position; positions
 * are only unique within one level, so every cross-dimension query loops over all levels.
 */
public final class FarmRegistry extends SavedData {
    /**
     * Key under which each level's data storage saves this data; renaming it leaves existing saved
     * entries unread.
     */
    private static final String DATA_NAME = "manorfolk_farm_reports";
    /**
     * Pairs the empty constructor, used when a level has no saved data yet, with load for existing
     * data.
     */
    private static final Factory<FarmRegistry> FACTORY = new Factory<>(FarmRegistry::new, FarmRegistry::load);

    /**
     * Values are immutable FarmEntry records that are replaced whole on every change, so equals
     * can detect whether anything changed.
     */
    private final Map<BlockPos, FarmEntry> farms = new HashMap<>();
    /**
     * Only the overworld instance's set is read and written; stewards listed here receive filtered
     * reports.
     */
    private final Set<UUID> auditedStewards = new HashSet<>();
    /**
     * Static and so shared by all levels; it is true while update picks a number, so nested update
     * calls made from refreshLoadedEntries skip numbering.
     */
    private static boolean assigningFieldNumber;

    /**
     * Ignores client-side flags and flags without a steward, because FarmEntry.fromField calls
     * orElseThrow on the steward id. Saves only when the rebuilt entry differs from the stored
     * one.
     */
    public static void update(FieldFlagBlockEntity flag) {
        if (!(flag.getLevel() instanceof ServerLevel level) || flag.getStewardId().isEmpty()) {
            return;
        }

        FarmRegistry registry = get(level);
        FarmEntry old = registry.farms.get(flag.getBlockPos());
        // A flag with no number keeps the number its registry entry already had. Only when there
        // is none does it take the lowest free number for its steward. The refresh inside
        // nextFieldNumber updates other flags without numbering them, so it cannot recurse.
        if (flag.getFieldNumber() <= 0 && !assigningFieldNumber) {
            int oldNumber = old == null ? 0 : old.fieldNumber();
            assigningFieldNumber = true;
            try {
                // Example: the steward's entries hold numbers 1, 2 and 4, and this flag has no
                // entry, so it gets 3.
                flag.setFieldNumberFromRegistry(oldNumber > 0 ? oldNumber : nextFieldNumber(level.getServer(), flag.getStewardId().orElseThrow()));
            } finally {
                // Reset in finally so that an exception from nextFieldNumber cannot leave
                // numbering switched off for every later flag.
                assigningFieldNumber = false;
            }
        }

        // fromField reads the number that was just set on the flag, so the entry stores the
        // assigned number.
        FarmEntry updated = FarmEntry.fromField(flag, old);
        if (!updated.equals(old)) {
            // The key is made immutable because a map key must not change after insertion, or
            // later lookups by position would miss it.
            registry.farms.put(flag.getBlockPos().immutable(), updated);
            registry.setDirty();
        }
    }

    /**
     * Touches only this level's data and marks it dirty only if an entry was actually removed.
     */
    public static void remove(ServerLevel level, BlockPos flagPos) {
        FarmRegistry registry = get(level);
        if (registry.farms.remove(flagPos) != null) {
            registry.setDirty();
        }
    }

    /**
     * The snapshot is built once and applied to every entry in every level that already lists the
     * villager's UUID; this never adds the villager to a field it is not assigned to. setValue
     * only replaces values, so it is allowed during iteration.
     */
    public static void updateWorker(Villager villager) {
        if (!(villager.level() instanceof ServerLevel level)) {
            return;
        }

        WorkerEntry worker = WorkerEntry.fromVillager(villager);
        for (ServerLevel dataLevel : level.getServer().getAllLevels()) {
            FarmRegistry registry = get(dataLevel);
            boolean changed = false;
            for (Map.Entry<BlockPos, FarmEntry> entry : registry.farms.entrySet()) {
                FarmEntry farm = entry.getValue();
                if (!farm.workerIds().contains(villager.getUUID())) {
                    continue;
                }

                FarmEntry updated = farm.withWorker(worker);
                if (!updated.equals(farm)) {
                    entry.setValue(updated);
                    changed = true;
                }
            }

            if (changed) {
                registry.setDirty();
            }
        }
    }

    /**
     * Each level is refreshed first, so loaded flags report their current state and entries whose
     * flag block is gone are dropped before summarising.
     */
    public static EstateReport createReport(MinecraftServer server, UUID playerId) {
        List<EstateReport.Farm> farms = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            FarmRegistry registry = get(level);
            refreshLoadedEntries(level, registry);
            for (Map.Entry<BlockPos, FarmEntry> entry : registry.farms.entrySet()) {
                FarmEntry farm = entry.getValue();
                if (farm.stewardId().equals(playerId)) {
                    farms.add(farm.toSummary(level, entry.getKey()));
                }
            }
        }

        // Numbered fields come first in ascending order, and unnumbered ones (0) sort last through
        // MAX_VALUE; ties fall back to dimension id, then X, Z and Y. Example: numbers 2, 0, 1
        // sort as 1, 2, then the unnumbered field.
        farms.sort(Comparator.comparingInt((EstateReport.Farm farm) -> farm.fieldNumber() > 0 ? farm.fieldNumber() : Integer.MAX_VALUE)
                .thenComparing(farm -> farm.dimension().toString())
                .thenComparingInt(farm -> farm.position().getX())
                .thenComparingInt(farm -> farm.position().getZ())
                .thenComparingInt(farm -> farm.position().getY()));

        // Workers already listed under a field are left out of the ledger lists below, so no
        // worker appears twice.
        Set<UUID> employedWorkerIds = new HashSet<>();
        farms.forEach(farm -> farm.workers().forEach(worker -> employedWorkerIds.add(worker.id())));

        List<EstateReport.Worker> unemployedWorkers = new ArrayList<>();
        List<EstateReport.Worker> lumberjacks = new ArrayList<>();
        List<EstateReport.Worker> shepherds = new ArrayList<>();
        EstateLedgerRegistry.findWorkersOwnedBy(server, playerId).stream()
                .filter(worker -> !employedWorkerIds.contains(worker.id()))
                .sorted(Comparator.comparingInt(EstateLedgerBlockEntity.WorkerRecord::number))
                .forEach(record -> {
                    // Loaded villagers are classified by their assignment managers; unloaded ones
                    // fall back to the profession string stored in the ledger record.
                    Villager villager = findVillager(server, record.id());
                    boolean lumberjack = villager != null
                            ? LumberjackAssignmentManager.hasAssignment(villager)
                            : "manorfolk:lumberjack".equals(record.profession());
                    boolean shepherd = villager != null
                            ? ShepherdAssignmentManager.hasAssignment(villager)
                            : "manorfolk:shepherd".equals(record.profession());
                    // An unloaded ledger worker gets a placeholder with entity id -1, level 0,
                    // type plains and hunger 10 of 10; its status comes from the classification
                    // above.
                    EstateReport.Worker summary = villager != null
                            ? WorkerEntry.fromVillager(villager).toSummary(true, villager.getId())
                            : new EstateReport.Worker(
                            record.id(), -1, record.name(), 0, "plains",
                            lumberjack ? WorkerStatus.WAITING_FOR_TREES
                                    : shepherd ? WorkerStatus.WAITING_FOR_SHEEP : WorkerStatus.UNASSIGNED,
                            false, false, 10, 10, 0, false, false);
                    (lumberjack ? lumberjacks : shepherd ? shepherds : unemployedWorkers).add(summary);
                });

        // false and 0 mark the report as unverified, with no hidden workers.
        EstateReport rawReport = new EstateReport(farms, unemployedWorkers, lumberjacks, shepherds, false, 0);
        // Stewards who have never run auditManor get the unfiltered report.
        if (!get(server.overworld()).auditedStewards.contains(playerId)) {
            return rawReport;
        }

        // A worker stays visible only if it is loaded and passes isPresentEstateWorker; all others
        // are counted as hidden by verifiedReport.
        Set<UUID> estateIds = EstateLedgerRegistry.findEstateIdsOwnedBy(server, playerId);
        Set<UUID> visibleWorkers = new HashSet<>();
        for (UUID workerId : reportWorkerIds(rawReport)) {
            if (isPresentEstateWorker(findVillager(server, workerId), estateIds)) {
                visibleWorkers.add(workerId);
            }
        }
        return verifiedReport(rawReport, visibleWorkers);
    }

    /**
     * Candidates are the steward's ledger workers plus every worker id on the steward's field
     * entries; the refresh is limited to that steward's entries. Each candidate that is a present
     * estate worker has its assignment reconciled, its inventory access kept and its persistence
     * ensured. Then its loaded fields are pushed again and its snapshots rewritten.
     */
    public static EstateReport auditManor(MinecraftServer server, UUID playerId) {
        Set<UUID> estateIds = EstateLedgerRegistry.findEstateIdsOwnedBy(server, playerId);
        Set<UUID> candidates = new HashSet<>();
        EstateLedgerRegistry.findWorkersOwnedBy(server, playerId).forEach(record -> candidates.add(record.id()));
        for (ServerLevel level : server.getAllLevels()) {
            FarmRegistry registry = get(level);
            refreshLoadedEntries(level, registry, playerId);
            registry.farms.values().stream().filter(farm -> farm.stewardId().equals(playerId))
                    .forEach(farm -> candidates.addAll(farm.workerIds()));
        }

        for (UUID workerId : candidates) {
            Villager worker = findVillager(server, workerId);
            if (!isPresentEstateWorker(worker, estateIds)) {
                continue;
            }
            AssignedWorkerManager.reconcile(worker);
            AssignedWorkerManager.retainInventoryAccess(workerId);
            WorkerEmploymentManager.ensureWorkerPersistence(worker);
            for (ServerLevel level : server.getAllLevels()) {
                for (BlockPos fieldPosition : AssignedWorkerManager.getAssignedFieldPositions(worker, level)) {
                    // Only flags in loaded chunks that still exist, belong to the same steward and
                    // still list this worker are re-pushed.
                    if (level.hasChunkAt(fieldPosition)
                            && level.getBlockEntity(fieldPosition) instanceof FieldFlagBlockEntity field
                            && field.getStewardId().filter(playerId::equals).isPresent()
                            && field.isAssigned(workerId)) {
                        update(field);
                    }
                }
            }
            // Runs after the field updates, so every entry listing the worker, including entries
            // for unloaded flags, gets a fresh snapshot.
            updateWorker(worker);
        }
        FarmRegistry registry = get(server.overworld());
        // Set.add returns false for a steward who was already audited, so repeat audits do not
        // dirty the data.
        if (registry.auditedStewards.add(playerId)) {
            registry.setDirty();
        }
        // The steward is now marked as audited, so this report is already filtered.
        return createReport(server, playerId);
    }

    /**
     * A null worker means no level has the villager loaded. A legacy worker that is unclaimed
     * counts even when its estate id is not one of the steward's.
     */
    private static boolean isPresentEstateWorker(Villager worker, Set<UUID> estateIds) {
        return worker != null && worker.isAlive() && !worker.isRemoved()
                && WorkerEmploymentManager.isHired(worker)
                && (estateIds.contains(WorkerEmploymentManager.getEstateId(worker))
                || WorkerEmploymentManager.isUnclaimedLegacyWorker(worker));
    }

    /**
     * The union of the ids in the field, unemployed, lumberjack and shepherd lists; the set folds
     * duplicates.
     */
    private static Set<UUID> reportWorkerIds(EstateReport report) {
        Set<UUID> ids = new HashSet<>();
        report.farms().forEach(farm -> farm.workers().forEach(worker -> ids.add(worker.id())));
        report.unemployedWorkers().forEach(worker -> ids.add(worker.id()));
        report.lumberjackWorkers().forEach(worker -> ids.add(worker.id()));
        report.shepherdWorkers().forEach(worker -> ids.add(worker.id()));
        return ids;
    }

    /**
     * Keeps every field and the order of every list, removing only workers not in
     * visibleWorkerIds. The hidden count is the number of distinct source ids left after removing
     * the visible ones. Example: 5 distinct ids with 3 visible gives 2.
     */
    static EstateReport verifiedReport(EstateReport source, Set<UUID> visibleWorkerIds) {
        List<EstateReport.Farm> farms = source.farms().stream().map(farm -> new EstateReport.Farm(
                farm.dimension(), farm.position(), farm.fieldNumber(), farm.color(), farm.crops(),
                farm.loaded(), farm.storageLinked(), farm.storageAccessible(),
                farm.workers().stream().filter(worker -> visibleWorkerIds.contains(worker.id())).toList()
        )).toList();
        List<EstateReport.Worker> unemployed = source.unemployedWorkers().stream()
                .filter(worker -> visibleWorkerIds.contains(worker.id())).toList();
        List<EstateReport.Worker> lumberjacks = source.lumberjackWorkers().stream()
                .filter(worker -> visibleWorkerIds.contains(worker.id())).toList();
        List<EstateReport.Worker> shepherds = source.shepherdWorkers().stream()
                .filter(worker -> visibleWorkerIds.contains(worker.id())).toList();
        Set<UUID> remaining = reportWorkerIds(source);
        remaining.removeAll(visibleWorkerIds);
        return new EstateReport(farms, unemployed, lumberjacks, shepherds, true, remaining.size());
    }

    /**
     * Returns the first match across levels, or null when no level has the entity loaded or the
     * entity with that id is not a villager.
     */
    private static Villager findVillager(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof Villager villager) {
                return villager;
            }
        }
        return null;
    }

    /**
     * Each level is refreshed before it is checked, so entries for loaded flags that have been
     * broken no longer count, while entries in unloaded chunks count from saved data. It returns
     * at the first match, and later levels are not refreshed.
     */
    public static boolean isWorkerManagedBy(MinecraftServer server, UUID playerId, UUID workerId) {
        for (ServerLevel level : server.getAllLevels()) {
            FarmRegistry registry = get(level);
            refreshLoadedEntries(level, registry);
            if (registry.farms.values().stream().anyMatch(farm ->
                    farm.stewardId().equals(playerId) && farm.workerIds().contains(workerId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works in two passes per level. The first pass unassigns the worker from live flags in loaded
     * chunks. The second strips the id and its snapshot from every stored entry, including entries
     * whose flags are unloaded.
     */
    public static void removeWorker(MinecraftServer server, UUID workerId) {
        for (ServerLevel level : server.getAllLevels()) {
            FarmRegistry registry = get(level);
            // Iterating over a copy of the keys lets farms change while flags are edited.
            for (BlockPos flagPosition : List.copyOf(registry.farms.keySet())) {
                if (level.hasChunkAt(flagPosition)
                        && level.getBlockEntity(flagPosition) instanceof FieldFlagBlockEntity field
                        && field.isAssigned(workerId)) {
                    field.unassignVillager(workerId);
                }
            }
            boolean changed = false;
            // The copied entries are still the HashMap's own nodes, so setValue writes through to
            // the map.
            for (Map.Entry<BlockPos, FarmEntry> entry : List.copyOf(registry.farms.entrySet())) {
                FarmEntry farm = entry.getValue();
                if (farm.workerIds().contains(workerId)) {
                    entry.setValue(farm.withWorkerRemoved(workerId));
                    changed = true;
                }
            }
            if (changed) {
                registry.setDirty();
            }
        }
    }

    /**
     * Finds the lowest positive number not used by any of the steward's entries in any level.
     * Example: used {1, 2, 4} gives 3, and none used gives 1. The refresh first frees the numbers
     * of broken flags in loaded chunks; the update calls it triggers skip numbering because
     * assigningFieldNumber is already set.
     */
    private static int nextFieldNumber(MinecraftServer server, UUID playerId) {
        Set<Integer> used = new HashSet<>();
        for (ServerLevel level : server.getAllLevels()) {
            FarmRegistry registry = get(level);
            refreshLoadedEntries(level, registry);
            for (FarmEntry farm : registry.farms.values()) {
                if (farm.stewardId().equals(playerId) && farm.fieldNumber() > 0) {
                    used.add(farm.fieldNumber());
                }
            }
        }

        int next = 1;
        while (used.contains(next)) {
            next++;
        }
        return next;
    }

    /**
     * A null owner refreshes every entry in the level.
     */
    private static void refreshLoadedEntries(ServerLevel level, FarmRegistry registry) {
        refreshLoadedEntries(level, registry, null);
    }

    /**
     * Positions are collected first and acted on afterwards, because removing entries or calling
     * update while iterating keySet would change the map mid-iteration. Entries in unloaded chunks
     * are left as saved. An entry whose loaded block is no longer a flag is dropped. The others
     * are rebuilt from their live flags through update.
     */
    private static void refreshLoadedEntries(ServerLevel level, FarmRegistry registry, UUID ownerId) {
        List<BlockPos> removed = new ArrayList<>();
        List<FieldFlagBlockEntity> loadedFlags = new ArrayList<>();
        for (BlockPos position : registry.farms.keySet()) {
            // When ownerId is given, entries of other stewards are neither removed nor updated.
            if (ownerId != null && !registry.farms.get(position).stewardId().equals(ownerId)) {
                continue;
            }

            if (!level.hasChunkAt(position)) {
                continue;
            }
            if (!(level.getBlockEntity(position) instanceof FieldFlagBlockEntity)) {
                removed.add(position);
                continue;
            }
            loadedFlags.add((FieldFlagBlockEntity) level.getBlockEntity(position));
        }
        for (BlockPos position : removed) {
            registry.farms.remove(position);
        }
        if (!removed.isEmpty()) {
            registry.setDirty();
        }
        loadedFlags.forEach(FarmRegistry::update);
    }

    /**
     * computeIfAbsent builds an empty registry through FACTORY the first time a level has no saved
     * data.
     */
    private static FarmRegistry get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Each entry is saved with its position packed into a long under Position, and audited
     * stewards are saved as a list of single-UUID compounds.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag tagsList = new ListTag();
        for (Map.Entry<BlockPos, FarmEntry> entry : this.farms.entrySet()) {
            CompoundTag farmTag = entry.getValue().save();
            farmTag.putLong("Position", entry.getKey().asLong());
            tagsList.add(farmTag);
        }
        tag.put("Farms", tagsList);
        ListTag auditTag = new ListTag();
        for (UUID stewardId : this.auditedStewards) {
            CompoundTag stewardTag = new CompoundTag();
            stewardTag.putUUID("Steward", stewardId);
            auditTag.add(stewardTag);
        }
        tag.put("AuditedStewards", auditTag);
        return tag;
    }

    /**
     * Farm entries without a steward or without a long Position are skipped.
     */
    private static FarmRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        // getList yields an empty list when a key is absent, so data without AuditedStewards loads
        // with no audited stewards.
        FarmRegistry registry = new FarmRegistry();
        ListTag audits = tag.getList("AuditedStewards", Tag.TAG_COMPOUND);
        for (int i = 0; i < audits.size(); i++) {
            CompoundTag audit = audits.getCompound(i);
            if (audit.hasUUID("Steward")) {
                registry.auditedStewards.add(audit.getUUID("Steward"));
            }
        }
        ListTag farms = tag.getList("Farms", Tag.TAG_COMPOUND);
        for (int i = 0; i < farms.size(); i++) {
            CompoundTag farmTag = farms.getCompound(i);
            FarmEntry entry = FarmEntry.load(farmTag);
            if (entry != null && farmTag.contains("Position", Tag.TAG_LONG)) {
                registry.farms.put(BlockPos.of(farmTag.getLong("Position")), entry);
            }
        }

        return registry;
    }

    /**
     * workerIds lists the assigned workers, while workers holds snapshots that may lack some of
     * those ids; summaries and saves fill the gaps with WorkerEntry.unknown.
     */
    private record FarmEntry(UUID stewardId, int fieldNumber, FieldFlagColor color, List<FieldCrop> crops,
                             Set<UUID> workerIds, boolean storageLinked, boolean storageAccessible,
                             Map<UUID, WorkerEntry> workers) {
        /**
         * Copying makes each entry immutable, which the equals checks in update and updateWorker
         * depend on; the copies also reject null elements.
         */
        private FarmEntry {
            crops = List.copyOf(crops);
            workerIds = Set.copyOf(workerIds);
            workers = Map.copyOf(workers);
        }

        /**
         * Snapshots from the previous entry are kept only for workers that are still assigned.
         * They are then overwritten by fresh snapshots of villagers loaded in the flag's own
         * level. Workers in other levels keep their old snapshot or have none.
         */
        private static FarmEntry fromField(FieldFlagBlockEntity flag, FarmEntry previous) {
            Set<UUID> workerIds = flag.getAssignedVillagerIds();
            Map<UUID, WorkerEntry> workers = new HashMap<>();
            if (previous != null) {
                previous.workers().forEach((id, worker) -> {
                    if (workerIds.contains(id)) {
                        workers.put(id, worker);
                    }
                });
            }
            if (flag.getLevel() instanceof ServerLevel level) {
                for (UUID id : workerIds) {
                    Entity entity = level.getEntity(id);
                    if (entity instanceof Villager villager) {
                        workers.put(id, WorkerEntry.fromVillager(villager));
                    }
                }
            }

            return new FarmEntry(
                    flag.getStewardId().orElseThrow(),
                    flag.getFieldNumber(),
                    flag.getFlagColor(),
                    flag.getCropRotation(),
                    workerIds,
                    flag.hasLinkedStorage(),
                    flag.isStorageAccessible(),
                    workers
            );
        }

        /**
         * Replaces any existing snapshot for the same id and leaves workerIds unchanged, so
         * callers must only pass workers the entry already lists.
         */
        private FarmEntry withWorker(WorkerEntry worker) {
            Map<UUID, WorkerEntry> workers = new HashMap<>(this.workers);
            workers.put(worker.id(), worker);
            return new FarmEntry(this.stewardId, this.fieldNumber, this.color, this.crops, this.workerIds,
                    this.storageLinked, this.storageAccessible, workers);
        }

        private FarmEntry withWorkerRemoved(UUID workerId) {
            Set<UUID> workerIds = new HashSet<>(this.workerIds);
            Map<UUID, WorkerEntry> workers = new HashMap<>(this.workers);
            workerIds.remove(workerId);
            workers.remove(workerId);
            return new FarmEntry(this.stewardId, this.fieldNumber, this.color, this.crops, workerIds,
                    this.storageLinked, this.storageAccessible, workers);
        }

        /**
         * loaded means the flag's chunk is loaded and the block there is still a flag. Each worker
         * is looked up in every level: live data is used when found, otherwise the stored
         * snapshot, otherwise the unknown placeholder. Sorting by name and then by UUID string
         * keeps workers with the same name in a stable order.
         */
        private EstateReport.Farm toSummary(ServerLevel level, BlockPos position) {
            boolean loaded = level.hasChunkAt(position) && level.getBlockEntity(position) instanceof FieldFlagBlockEntity;
            List<EstateReport.Worker> workers = new ArrayList<>();
            for (UUID workerId : this.workerIds) {
                Villager loadedWorker = findVillager(level.getServer(), workerId);
                if (loadedWorker != null) {
                    workers.add(WorkerEntry.fromVillager(loadedWorker).toSummary(true, loadedWorker.getId()));
                    continue;
                }

                WorkerEntry snapshot = this.workers.getOrDefault(workerId, WorkerEntry.unknown(workerId));
                workers.add(snapshot.toSummary(false, -1));
            }
            workers.sort(Comparator.comparing(EstateReport.Worker::name)
                    .thenComparing(worker -> worker.id().toString()));
            return new EstateReport.Farm(level.dimension().location(), position, this.fieldNumber, this.color,
                    this.crops, loaded, this.storageLinked, this.storageAccessible, workers);
        }

        /**
         * One worker tag is written for each id in workerIds, using the placeholder when there is
         * no snapshot; load rebuilds workerIds only from this list, so every assigned id survives
         * a reload.
         */
        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Steward", this.stewardId);
            tag.putInt("FieldNumber", this.fieldNumber);
            tag.putString("Color", this.color.getSerializedName());
            ListTag cropsTag = new ListTag();
            this.crops.forEach(crop -> {
                CompoundTag cropTag = new CompoundTag();
                cropTag.putString("Id", crop.id());
                cropsTag.add(cropTag);
            });
            tag.put("Crops", cropsTag);
            tag.putBoolean("StorageLinked", this.storageLinked);
            tag.putBoolean("StorageAccessible", this.storageAccessible);
            ListTag workersTag = new ListTag();
            for (UUID workerId : this.workerIds) {
                WorkerEntry worker = this.workers.getOrDefault(workerId, WorkerEntry.unknown(workerId));
                workersTag.add(worker.save());
            }
            tag.put("Workers", workersTag);
            return tag;
        }

        /**
         * Returns null without a steward UUID, and the caller skips that entry. An empty or
         * missing crop list falls back to wheat, a negative field number is clamped to 0, and an
         * absent StorageAccessible reads as true.
         */
        private static FarmEntry load(CompoundTag tag) {
            if (!tag.hasUUID("Steward")) {
                return null;
            }

            List<FieldCrop> crops = new ArrayList<>();
            ListTag cropsTag = tag.getList("Crops", Tag.TAG_COMPOUND);
            for (int i = 0; i < cropsTag.size(); i++) {
                crops.add(FieldCrop.byId(cropsTag.getCompound(i).getString("Id")));
            }
            if (crops.isEmpty()) {
                crops.add(FieldCrop.WHEAT);
            }

            Set<UUID> workerIds = new HashSet<>();
            Map<UUID, WorkerEntry> workers = new HashMap<>();
            ListTag workersTag = tag.getList("Workers", Tag.TAG_COMPOUND);
            for (int i = 0; i < workersTag.size(); i++) {
                // Worker tags without an Id are skipped, so they drop out of both workerIds and
                // workers.
                WorkerEntry worker = WorkerEntry.load(workersTag.getCompound(i));
                if (worker != null) {
                    workerIds.add(worker.id());
                    workers.put(worker.id(), worker);
                }
            }
            return new FarmEntry(
                    tag.getUUID("Steward"),
                    Math.max(0, tag.getInt("FieldNumber")),
                    FieldFlagColor.byId(tag.getString("Color")),
                    crops,
                    workerIds,
                    tag.getBoolean("StorageLinked"),
                    !tag.contains("StorageAccessible") || tag.getBoolean("StorageAccessible"),
                    workers
            );
        }
    }

    /**
     * A display snapshot of a villager, kept so reports can show workers whose chunks are
     * unloaded.
     */
    private record WorkerEntry(UUID id, String name, int level, String villagerType, WorkerStatus status,
                               boolean hasBed, int hunger, int maxHunger, int provisions,
                               boolean farmer, boolean eatHarvests) {
        /**
         * The name is Worker when the villager has no custom name. The level is checked as farmer
         * level first, then lumberjack, then shepherd, and otherwise 0.
         */
        private static WorkerEntry fromVillager(Villager villager) {
            String name = villager.getCustomName() == null ? "Worker" : villager.getCustomName().getString();
            return new WorkerEntry(
                    villager.getUUID(),
                    name,
                    villager.getVillagerData().getProfession() == VillagerProfession.FARMER
                            ? WorkerLevelManager.getFarmerLevel(villager)
                            : LumberjackLevels.isLumberjack(villager)
                            ? LumberjackLevels.getLevel(villager)
                            : ShepherdLevels.isShepherd(villager) ? ShepherdLevels.getLevel(villager) : 0,
                    villager.getVillagerData().getType().toString(),
                    WorkerStatusManager.get(villager),
                    WorkerBedAssignmentManager.hasValidAssignedBed(villager),
                    WorkerHungerManager.getHunger(villager),
                    WorkerHungerManager.getMaxHunger(villager),
                    WorkerInventoryManager.provisionCount(villager.getUUID()),
                    villager.getVillagerData().getProfession() == VillagerProfession.FARMER,
                    WorkerHungerManager.mayEatHarvestedCrops(villager)
            );
        }

        /**
         * Used for assigned field workers with no snapshot, so it marks the worker as a farmer
         * waiting for crops.
         */
        private static WorkerEntry unknown(UUID id) {
            return new WorkerEntry(id, "Worker", 0, "plains", WorkerStatus.WAITING_FOR_CROPS,
                    false, 10, 10, 0, true, false);
        }

        /**
         * The caller supplies the loaded flag and entity id, passing -1 when the villager is not
         * loaded.
         */
        private EstateReport.Worker toSummary(boolean loaded, int entityId) {
            return new EstateReport.Worker(
                    this.id,
                    entityId,
                    this.name,
                    this.level,
                    this.villagerType,
                    this.status,
                    loaded,
                    this.hasBed,
                    this.hunger,
                    this.maxHunger,
                    this.provisions,
                    this.farmer,
                    this.eatHarvests
            );
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Id", this.id);
            tag.putString("Name", this.name);
            tag.putInt("Level", this.level);
            tag.putString("Type", this.villagerType);
            // The status is stored as its id string and read back through WorkerStatus.byId.
            tag.putString("Status", this.status.id());
            tag.putBoolean("HasBed", this.hasBed);
            tag.putInt("Hunger", this.hunger);
            tag.putInt("MaxHunger", this.maxHunger);
            tag.putInt("Provisions", this.provisions);
            tag.putBoolean("Farmer", this.farmer);
            tag.putBoolean("EatHarvests", this.eatHarvests);
            return tag;
        }

        /**
         * Returns null without an Id. Missing values fall back to hunger 10, max hunger 10,
         * provisions 0, type plains and Farmer true. Negative values are clamped to 0, and max
         * hunger to at least 1.
         */
        private static WorkerEntry load(CompoundTag tag) {
            if (!tag.hasUUID("Id")) {
                return null;
            }
            return new WorkerEntry(
                    tag.getUUID("Id"),
                    tag.getString("Name"),
                    Math.max(0, tag.getInt("Level")),
                    tag.getString("Type").isBlank() ? "plains" : tag.getString("Type"),
                    WorkerStatus.byId(tag.getString("Status")),
                    tag.getBoolean("HasBed"),
                    tag.contains("Hunger", Tag.TAG_INT) ? Math.max(0, tag.getInt("Hunger")) : 10,
                    tag.contains("MaxHunger", Tag.TAG_INT) ? Math.max(1, tag.getInt("MaxHunger")) : 10,
                    tag.contains("Provisions", Tag.TAG_INT) ? Math.max(0, tag.getInt("Provisions")) : 0,
                    !tag.contains("Farmer") || tag.getBoolean("Farmer"),
                    tag.getBoolean("EatHarvests")
            );
        }
    }
}
