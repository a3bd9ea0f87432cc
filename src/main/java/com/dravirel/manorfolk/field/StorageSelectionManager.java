/*
 * Keeps at most one chosen storage block per player in a static map keyed by player UUID and
 * tagged with its dimension. select replaces any earlier choice, get reports absence as an empty
 * Optional, and clear removes it. Nothing is saved, so choices last only while the server runs.
 */
package com.dravirel.manorfolk.field;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * In-memory storage block selection per player.
 */
public final class StorageSelectionManager {
    private static final Map<UUID, StorageSelection> SELECTIONS = new HashMap<>();

    private StorageSelectionManager() {
    }

    public static void select(UUID playerId, ServerLevel level, BlockPos storagePos) {
        // immutable() guards against a caller's mutable position changing later; the dimension
        // lets the choice be matched to the right level.
        SELECTIONS.put(playerId, new StorageSelection(level.dimension(), storagePos.immutable()));
    }

    public static Optional<StorageSelection> get(UUID playerId) {
        return Optional.ofNullable(SELECTIONS.get(playerId));
    }

    public static void clear(UUID playerId) {
        SELECTIONS.remove(playerId);
    }

    public record StorageSelection(ResourceKey<Level> dimension, BlockPos storagePos) {
    }
}
