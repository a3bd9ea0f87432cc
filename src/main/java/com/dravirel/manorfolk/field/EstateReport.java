/*
 * Holds a report of an estate's workers: farms with the workers assigned to each, unemployed
 * workers, and lumberjack and shepherd station workers. It can write itself to a registry-aware
 * network buffer and be read back from one. The counting methods gather worker UUIDs into sets, so
 * a villager listed in several places counts once. write and read must handle the fields in
 * exactly the same order: farms, unemployed, lumberjacks, shepherds, then the audited flag and
 * hidden count. The nested Farm and Worker records follow the same rule. The shorter constructors
 * pass empty lists and defaults to the canonical one.
 */
package com.dravirel.manorfolk.field;

import com.dravirel.manorfolk.villager.WorkerStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Summary of the estate's labour. Worker counts are de-duplicated by villager UUID
 * across farms, unemployed workers and station workers.
 */
public record EstateReport(List<Farm> farms, List<Worker> unemployedWorkers,
        List<Worker> lumberjackWorkers, List<Worker> shepherdWorkers, boolean audited, int hiddenWorkers) {
    /**
     * Copies every list so the record cannot be changed afterwards; List.copyOf throws
     * NullPointerException for a null list or a null element. A negative hidden count is clamped,
     * so -3 becomes 0.
     */
    public EstateReport {
        farms = List.copyOf(farms);
        unemployedWorkers = List.copyOf(unemployedWorkers);
        lumberjackWorkers = List.copyOf(lumberjackWorkers);
        shepherdWorkers = List.copyOf(shepherdWorkers);
        hiddenWorkers = Math.max(0, hiddenWorkers);
    }

    /**
     * Used when there are no shepherd workers; shepherds become an empty list.
     */
    public EstateReport(List<Farm> farms, List<Worker> unemployedWorkers,
            List<Worker> lumberjackWorkers, boolean audited, int hiddenWorkers) {
        this(farms, unemployedWorkers, lumberjackWorkers, List.of(), audited, hiddenWorkers);
    }

    /**
     * Defaults to no station workers, audited false and zero hidden workers.
     */
    public EstateReport(List<Farm> farms, List<Worker> unemployedWorkers) {
        this(farms, unemployedWorkers, List.of(), List.of(), false, 0);
    }

    public EstateReport(List<Farm> farms, List<Worker> unemployedWorkers, boolean audited, int hiddenWorkers) {
        this(farms, unemployedWorkers, List.of(), List.of(), audited, hiddenWorkers);
    }

    public EstateReport(List<Farm> farms) {
        this(farms, List.of());
    }

    /**
     * Lumberjacks followed by shepherds, shared by the total, working and waiting counts.
     */
    private Stream<Worker> stationWorkers() {
        return Stream.concat(lumberjackWorkers.stream(), shepherdWorkers.stream());
    }

    /**
     * Counts only farm workers; a villager assigned to two farms counts once, and unemployed and
     * station workers are not included.
     */
    public int assignedWorkers() {
        Set<UUID> ids = new HashSet<>();
        farms.forEach(farm -> farm.workers().forEach(worker -> ids.add(worker.id())));
        return ids.size();
    }

    /**
     * Takes the union of all four lists by UUID. For example, villager A on farm 1 who is also a
     * lumberjack, plus unemployed villager B, gives 2.
     */
    public int totalWorkers() {
        Set<UUID> ids = new HashSet<>();
        farms.forEach(farm -> farm.workers().forEach(worker -> ids.add(worker.id())));
        unemployedWorkers.forEach(worker -> ids.add(worker.id()));
        stationWorkers().forEach(worker -> ids.add(worker.id()));
        return ids.size();
    }

    /**
     * Counts loaded farm and station workers whose status is active work, deduplicated by id;
     * unemployed workers never count here.
     */
    public int workingWorkers() {
        return (int) Stream.concat(
                        farms.stream().flatMap(farm -> farm.workers().stream()),
                        stationWorkers())
                .filter(worker -> worker.loaded() && worker.status().isActiveWork())
                .map(Worker::id)
                .distinct()
                .count();
    }

    /**
     * Counts loaded workers who are not doing active work, plus every loaded unemployed worker
     * whatever their status. This set is separate from the one in workingWorkers, so a villager
     * active on one farm and idle on another counts in both.
     */
    public int waitingWorkers() {
        Set<UUID> ids = new HashSet<>();
        farms.stream().flatMap(farm -> farm.workers().stream())
                .filter(worker -> worker.loaded() && !worker.status().isActiveWork())
                .forEach(worker -> ids.add(worker.id()));
        unemployedWorkers.stream().filter(Worker::loaded).forEach(worker -> ids.add(worker.id()));
        stationWorkers().filter(worker -> worker.loaded() && !worker.status().isActiveWork())
                .forEach(worker -> ids.add(worker.id()));
        return ids.size();
    }

    /**
     * Has no farms or workers, audited is false and zero workers are hidden.
     */
    public static EstateReport empty() {
        return new EstateReport(List.of(), List.of());
    }

    /**
     * Each list is written as a VarInt count followed by its items, and read must consume them in
     * the same sequence.
     */
    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(farms.size());
        farms.forEach(farm -> farm.write(buffer));
        buffer.writeVarInt(unemployedWorkers.size());
        unemployedWorkers.forEach(worker -> worker.write(buffer));
        buffer.writeVarInt(lumberjackWorkers.size());
        lumberjackWorkers.forEach(worker -> worker.write(buffer));
        buffer.writeVarInt(shepherdWorkers.size());
        shepherdWorkers.forEach(worker -> worker.write(buffer));
        // The two scalars come after all lists because read takes them as the last constructor
        // arguments.
        buffer.writeBoolean(audited);
        buffer.writeVarInt(hiddenWorkers);
    }

    /**
     * Each list is pre-sized from its count; the loops read exactly that many items before moving
     * on to the next count.
     */
    public static EstateReport read(RegistryFriendlyByteBuf buffer) {
        int farmCount = buffer.readVarInt();
        List<Farm> farms = new ArrayList<>(farmCount);
        for (int i = 0; i < farmCount; i++) farms.add(Farm.read(buffer));
        int unemployedCount = buffer.readVarInt();
        List<Worker> unemployed = new ArrayList<>(unemployedCount);
        for (int i = 0; i < unemployedCount; i++) unemployed.add(Worker.read(buffer));
        int lumberjackCount = buffer.readVarInt();
        List<Worker> lumberjacks = new ArrayList<>(lumberjackCount);
        for (int i = 0; i < lumberjackCount; i++) lumberjacks.add(Worker.read(buffer));
        int shepherdCount = buffer.readVarInt();
        List<Worker> shepherds = new ArrayList<>(shepherdCount);
        for (int i = 0; i < shepherdCount; i++) shepherds.add(Worker.read(buffer));
        // Java evaluates arguments left to right, so the boolean is read before the hidden-worker
        // VarInt, which matches the write order.
        return new EstateReport(farms, unemployed, lumberjacks, shepherds, buffer.readBoolean(), buffer.readVarInt());
    }

    /** Facts about a single field and the workers assigned to it. */
    public record Farm(ResourceLocation dimension,
            BlockPos position, int fieldNumber, FieldFlagColor color,
            List<FieldCrop> crops, boolean loaded, boolean storageLinked,
            boolean storageAccessible, List<Worker> workers) {
        /**
         * Copies crops and workers so each farm stays unchanged after it is built.
         */
        public Farm {
            crops = List.copyOf(crops);
            workers = List.copyOf(workers);
        }

        private void write(RegistryFriendlyByteBuf buffer) {
            buffer.writeResourceLocation(dimension);
            buffer.writeBlockPos(position);
            buffer.writeVarInt(fieldNumber);
            // The colour and each crop are sent as serialized string ids, and read turns them back
            // through their byId lookups.
            buffer.writeUtf(color.getSerializedName());
            buffer.writeVarInt(crops.size());
            crops.forEach(crop -> buffer.writeUtf(crop.id()));
            buffer.writeBoolean(loaded);
            buffer.writeBoolean(storageLinked);
            buffer.writeBoolean(storageAccessible);
            buffer.writeVarInt(workers.size());
            workers.forEach(worker -> worker.write(buffer));
        }

        /**
         * Mirrors Farm.write field for field; the worker list comes last, after the three flags.
         */
        private static Farm read(RegistryFriendlyByteBuf buffer) {
            ResourceLocation dimension = buffer.readResourceLocation();
            BlockPos position = buffer.readBlockPos();
            int fieldNumber = buffer.readVarInt();
            FieldFlagColor color = FieldFlagColor.byId(buffer.readUtf());
            int cropCount = buffer.readVarInt();
            List<FieldCrop> crops = new ArrayList<>(cropCount);
            for (int i = 0; i < cropCount; i++) crops.add(FieldCrop.byId(buffer.readUtf()));
            boolean loaded = buffer.readBoolean();
            boolean storageLinked = buffer.readBoolean();
            boolean storageAccessible = buffer.readBoolean();
            int workerCount = buffer.readVarInt();
            List<Worker> workers = new ArrayList<>(workerCount);
            for (int i = 0; i < workerCount; i++) workers.add(Worker.read(buffer));
            return new Farm(dimension, position, fieldNumber, color, crops, loaded, storageLinked,
                    storageAccessible, workers);
        }
    }

    /** A villager's overview data. */
    public record Worker(UUID id, int entityId, String name, int level, String villagerType,
            WorkerStatus status, boolean loaded, boolean hasBed,
            int hunger, int maxHunger, int provisions, boolean farmer, boolean eatHarvests) {
        /**
         * Writes the UUID, then the offset entity id, then the display and status fields in the
         * order that read takes them as constructor arguments.
         */
        private void write(RegistryFriendlyByteBuf buffer) {
            buffer.writeUUID(id);
            // Offset by one so an entity id of -1 is written as zero.
            buffer.writeVarInt(entityId + 1);
            buffer.writeUtf(name);
            buffer.writeVarInt(level);
            buffer.writeUtf(villagerType);
            // The status goes over the wire as its string id, and WorkerStatus.byId restores it on
            // read.
            buffer.writeUtf(status.id());
            buffer.writeBoolean(loaded);
            buffer.writeBoolean(hasBed);
            buffer.writeVarInt(hunger);
            buffer.writeVarInt(maxHunger);
            buffer.writeVarInt(provisions);
            buffer.writeBoolean(farmer);
            buffer.writeBoolean(eatHarvests);
        }

        /**
         * Relies on left-to-right argument evaluation to read the fields in write order.
         * Subtracting one undoes the offset: a written 0 becomes -1, and a written 43 becomes
         * entity id 42.
         */
        private static Worker read(RegistryFriendlyByteBuf buffer) {
            return new Worker(buffer.readUUID(), buffer.readVarInt() - 1, buffer.readUtf(),
                    buffer.readVarInt(), buffer.readUtf(), WorkerStatus.byId(buffer.readUtf()),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean(),
                    buffer.readBoolean());
        }
    }
}
