/*
 * Keeps a reverse index from each storage position, keyed by dimension id and position, to the
 * field flags linked to it. Removing a storage block can then unlink it from every field that
 * lists it. register and unregister keep the index in step with the fields' own lists, and
 * unregister drops a set once it becomes empty.
 */
package com.dravirel.manorfolk.field;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class LinkedStorageManager {
    private static final Map<StorageReference, Set<BlockPos>> LINKED_FIELDS = new HashMap<>();

    private LinkedStorageManager() {
    }

    public static void register(Level level, BlockPos storagePos, BlockPos fieldPos) {
        StorageReference storage = StorageReference.of(level, storagePos);
        LINKED_FIELDS.computeIfAbsent(storage, ignored -> new HashSet<>()).add(fieldPos.immutable());
    }

    public static void unregister(Level level, BlockPos storagePos, BlockPos fieldPos) {
        StorageReference storage = StorageReference.of(level, storagePos);
        Set<BlockPos> fields = LINKED_FIELDS.get(storage);
        if (fields == null) {
            return;
        }
        fields.remove(fieldPos);
        if (fields.isEmpty()) {
            LINKED_FIELDS.remove(storage);
        }
    }

    /**
     * Drops the storage's entry, then unlinks it from each listed field that is loaded, is still a
     * field flag and still lists this exact position. Field positions are looked up in the same
     * level as the storage.
     */
    public static void storageRemoved(ServerLevel level, BlockPos storagePos) {
        StorageReference storage = StorageReference.of(level, storagePos);
        Set<BlockPos> fields = LINKED_FIELDS.remove(storage);
        if (fields == null) {
            return;
        }
        for (BlockPos fieldPos : Set.copyOf(fields)) {
            if (level.hasChunkAt(fieldPos)
                    && level.getBlockEntity(fieldPos) instanceof FieldFlagBlockEntity field
                    && field.getLinkedStoragePositions().contains(storagePos)) {
                field.removeLinkedStorage(storagePos);
            }
        }
    }

    /**
     * Stores the dimension as its id string, so equality compares by text.
     */
    private record StorageReference(String dimension, BlockPos position) {
        private static StorageReference of(Level level, BlockPos position) {
            return new StorageReference(level.dimension().location().toString(), position.immutable());
        }
    }
}
