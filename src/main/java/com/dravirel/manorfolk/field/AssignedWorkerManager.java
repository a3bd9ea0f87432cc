/*
 * Keeps track of which field flags each villager works, storing the list in the villager's
 * persistent data and mirroring it in in-memory maps that lookups can read without touching that
 * data. Assign, unassign, reconcile, death and id-transfer calls first rewrite the saved list,
 * then update the maps and the worker's hat colour. Reconcile and death handling also check the
 * flag block entities across all server levels. The first assignment starts bed employment. The
 * separate inventory-access set can keep a villager counted as assigned after its field references
 * are gone.
 */
package com.dravirel.manorfolk.field;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.villager.WorkerBedAssignmentManager;
import com.dravirel.manorfolk.villager.WorkerHatColorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class AssignedWorkerManager {
    private static final String ASSIGNMENTS_TAG = "ManorfolkFieldAssignments";
    private static final String DIMENSION_TAG = "Dimension";
    private static final String POSITION_TAG = "Position";

    /**
     * In-memory mirror of saved assignments keyed by villager UUID; it is filled by register,
     * assign and reconcile, so it can lag the saved list until one of those runs.
     */
    private static final Map<UUID, Set<FieldAssignment>> ASSIGNED_FIELDS = new HashMap<>();
    /**
     * Villagers that count as assigned even without field references; unassign leaves entries
     * here, so only reconcile, death, transfer or clearInventoryAccess remove them.
     */
    private static final Set<UUID> INVENTORY_ACCESS = new HashSet<>();

    private AssignedWorkerManager() {
    }

    /**
     * Loads saved assignments into the mirror, for example when a villager appears; a villager
     * with none saved is left out of both collections.
     */
    public static void register(Villager villager) {
        Set<FieldAssignment> savedAssignments = readAssignments(villager);
        if (!savedAssignments.isEmpty()) {
            ASSIGNED_FIELDS.computeIfAbsent(villager.getUUID(), id -> new HashSet<>())
                    .addAll(savedAssignments);
            INVENTORY_ACCESS.add(villager.getUUID());
        }
    }

    public static boolean assign(Villager villager, ServerLevel fieldLevel, BlockPos fieldPos) {
        FieldAssignment assignment = FieldAssignment.of(fieldLevel, fieldPos);
        Set<FieldAssignment> assignments = readAssignments(villager);
        // Checked before adding, so bed employment and the hat colour are set only when the saved
        // list goes from zero to one entry.
        boolean firstAssignment = assignments.isEmpty();
        boolean added = assignments.add(assignment);
        if (added) {
            writeAssignments(villager, assignments);
            if (firstAssignment) {
                WorkerBedAssignmentManager.beginEmployment(villager);
                // The hat takes the flag's colour only if a field flag entity is found at the
                // position right now; otherwise no colour is set here.
                if (fieldLevel.getBlockEntity(fieldPos) instanceof FieldFlagBlockEntity field) {
                    WorkerHatColorManager.set(villager, field.getFlagColor());
                }
            }
        }
        // Runs even when the assignment was already saved, so a repeat call still rebuilds the
        // mirror and returns false.
        registerFieldReference(villager.getUUID(), assignment);
        INVENTORY_ACCESS.add(villager.getUUID());
        return added;
    }

    public static boolean unassign(Villager villager, ServerLevel fieldLevel, BlockPos fieldPos) {
        FieldAssignment assignment = FieldAssignment.of(fieldLevel, fieldPos);
        Set<FieldAssignment> assignments = readAssignments(villager);
        boolean removed = assignments.remove(assignment);
        if (removed) {
            writeAssignments(villager, assignments);
            // The hat is cleared only after the last saved field is removed; inventory access is
            // kept.
            if (assignments.isEmpty()) {
                WorkerHatColorManager.clear(villager);
            }
        }
        unregisterFieldReference(villager.getUUID(), assignment);
        return removed;
    }

    /**
     * Only fields in the given level's dimension are returned, matched by the dimension id string.
     */
    public static List<BlockPos> getAssignedFieldPositions(Villager villager, ServerLevel level) {
        String dimension = level.dimension().location().toString();
        List<BlockPos> positions = new ArrayList<>();
        for (FieldAssignment assignment : readAssignments(villager)) {
            if (assignment.dimension().equals(dimension)) {
                positions.add(assignment.position());
            }
        }
        return positions;
    }

    public static boolean hasPersistentAssignments(Villager villager) {
        return !readAssignments(villager).isEmpty();
    }

    public static int getAssignmentCount(Villager villager) {
        return readAssignments(villager).size();
    }

    public static void retainInventoryAccess(UUID villagerId) {
        INVENTORY_ACCESS.add(villagerId);
    }

    public static void clearInventoryAccess(UUID villagerId) {
        INVENTORY_ACCESS.remove(villagerId);
    }

    /** Drops persistent assignments when the field flag has been broken, then syncs display cache. */
    public static void reconcile(Villager villager) {
        if (!(villager.level() instanceof ServerLevel currentLevel)) {
            return;
        }

        // An entry is dropped only when its level exists, its chunk is loaded, and the flag there
        // is missing or no longer lists this villager. Entries in unknown levels or unloaded
        // chunks are kept because they cannot be checked yet.
        Set<FieldAssignment> assignments = readAssignments(villager);
        boolean changed = assignments.removeIf(assignment -> {
            ServerLevel fieldLevel = findLevel(currentLevel, assignment.dimension());
            if (fieldLevel == null || !fieldLevel.hasChunkAt(assignment.position())) {
                return false;
            }
            BlockEntity blockEntity = fieldLevel.getBlockEntity(assignment.position());
            return !(blockEntity instanceof FieldFlagBlockEntity field)
                    || !field.isAssigned(villager.getUUID());
        });

        if (changed) {
            writeAssignments(villager, assignments);
        }

        // Replaces the mirror with a copy of the checked list, discarding references added by
        // other paths.
        ASSIGNED_FIELDS.put(villager.getUUID(), new HashSet<>(assignments));

        if (assignments.isEmpty()) {
            INVENTORY_ACCESS.remove(villager.getUUID());
            WorkerHatColorManager.clear(villager);
        } else {
            WorkerHatColorManager.ensureAssignedColor(villager);
        }
    }

    /** Frees every saved assignment when the registered field worker dies. */
    public static void handleWorkerDeath(Villager villager) {
        if (!(villager.level() instanceof ServerLevel currentLevel)) {
            return;
        }

        UUID villagerId = villager.getUUID();
        // Each saved field still present as a flag entity releases the villager; flags in unknown
        // levels are skipped, but the saved list is emptied anyway.
        for (FieldAssignment assignment : readAssignments(villager)) {
            ServerLevel fieldLevel = findLevel(currentLevel, assignment.dimension());
            if (fieldLevel != null
                    && fieldLevel.getBlockEntity(assignment.position()) instanceof FieldFlagBlockEntity field) {
                field.unassignVillager(villagerId);
            }
        }

        writeAssignments(villager, Set.of());
        ASSIGNED_FIELDS.remove(villagerId);
        INVENTORY_ACCESS.remove(villagerId);
        WorkerHatColorManager.clear(villager);
    }

    public static void registerFieldReference(UUID villagerId, Level level, BlockPos fieldPos) {
        registerFieldReference(villagerId, new FieldAssignment(level.dimension().location().toString(), fieldPos.immutable()));
    }

    public static void unregisterFieldReference(UUID villagerId, Level level, BlockPos fieldPos) {
        unregisterFieldReference(villagerId, new FieldAssignment(level.dimension().location().toString(), fieldPos.immutable()));
    }

    public static boolean isAssigned(UUID villagerId) {
        Set<FieldAssignment> assignments = ASSIGNED_FIELDS.get(villagerId);
        // True if the mirror holds at least one field or the villager keeps inventory access, so a
        // villager with no fields can still report true.
        return (assignments != null && !assignments.isEmpty()) || INVENTORY_ACCESS.contains(villagerId);
    }

    /** Keeps field land reserved when a villager's UUID is replaced. */
    public static void transferWorkerId(UUID oldVillagerId, Villager newVillager, ServerLevel currentLevel) {
        // The saved list is read from the new villager, so it must already carry the assignment
        // data before this is called.
        Set<FieldAssignment> assignments = readAssignments(newVillager);
        for (FieldAssignment assignment : assignments) {
            ServerLevel fieldLevel = findLevel(currentLevel, assignment.dimension());
            if (fieldLevel != null
                    && fieldLevel.getBlockEntity(assignment.position()) instanceof FieldFlagBlockEntity field) {
                field.replaceAssignedVillager(oldVillagerId, newVillager.getUUID());
            }
        }

        ASSIGNED_FIELDS.remove(oldVillagerId);
        ASSIGNED_FIELDS.put(newVillager.getUUID(), new HashSet<>(assignments));
        // Access moves to the new id if the old id had it, or if there are saved fields; removing
        // the old id happens either way because remove is evaluated first.
        if (INVENTORY_ACCESS.remove(oldVillagerId) || !assignments.isEmpty()) {
            INVENTORY_ACCESS.add(newVillager.getUUID());
        }
        WorkerHatColorManager.ensureAssignedColor(newVillager);
    }

    private static void registerFieldReference(UUID villagerId, FieldAssignment assignment) {
        ASSIGNED_FIELDS.computeIfAbsent(villagerId, id -> new HashSet<>()).add(assignment);
    }

    private static void unregisterFieldReference(UUID villagerId, FieldAssignment assignment) {
        // Empty sets are removed from the map, so a present key always means at least one field.
        Set<FieldAssignment> assignments = ASSIGNED_FIELDS.get(villagerId);
        if (assignments == null) {
            return;
        }

        assignments.remove(assignment);
        if (assignments.isEmpty()) {
            ASSIGNED_FIELDS.remove(villagerId);
        }
    }

    private static Set<FieldAssignment> readAssignments(Villager villager) {
        Set<FieldAssignment> assignments = new HashSet<>();
        // A missing tag, or one that is not a list of compounds, yields an empty list, so
        // villagers that were never assigned read as an empty set.
        ListTag savedAssignments = villager.getPersistentData().getList(ASSIGNMENTS_TAG, Tag.TAG_COMPOUND);

        for (int index = 0; index < savedAssignments.size(); index++) {
            CompoundTag assignmentTag = savedAssignments.getCompound(index);
            String dimension = assignmentTag.getString(DIMENSION_TAG);
            // Entries with a blank dimension or no long position are silently skipped.
            if (!dimension.isBlank() && assignmentTag.contains(POSITION_TAG, Tag.TAG_LONG)) {
                assignments.add(new FieldAssignment(
                        dimension,
                        BlockPos.of(assignmentTag.getLong(POSITION_TAG))
                ));
            }
        }

        return assignments;
    }

    private static void writeAssignments(Villager villager, Set<FieldAssignment> assignments) {
        ListTag savedAssignments = new ListTag();
        for (FieldAssignment assignment : assignments) {
            CompoundTag assignmentTag = new CompoundTag();
            assignmentTag.putString(DIMENSION_TAG, assignment.dimension());
            // Position is packed into one long with BlockPos.asLong and restored with BlockPos.of
            // when read.
            assignmentTag.putLong(POSITION_TAG, assignment.position().asLong());
            savedAssignments.add(assignmentTag);
        }

        villager.getPersistentData().put(ASSIGNMENTS_TAG, savedAssignments);
    }

    /**
     * Linear search over every loaded server level by dimension id; returns null when none
     * matches.
     */
    private static ServerLevel findLevel(ServerLevel currentLevel, String dimension) {
        for (ServerLevel level : currentLevel.getServer().getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) {
                return level;
            }
        }
        return null;
    }

    /**
     * Record equality covers both dimension string and position, so the same coordinates in two
     * dimensions are separate assignments.
     */
    private record FieldAssignment(String dimension, BlockPos position) {
        private static FieldAssignment of(ServerLevel level, BlockPos position) {
            return new FieldAssignment(
                    level.dimension().location().toString(),
                    position.immutable()
            );
        }
    }
}
