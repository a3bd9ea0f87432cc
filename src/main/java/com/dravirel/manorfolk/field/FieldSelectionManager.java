/*
 * Remembers one selected field flag position per player, together with its dimension, in a static
 * in-memory map. select replaces any earlier selection for that player and clear forgets it.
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

public final class FieldSelectionManager {
    private static final Map<UUID, FieldSelection> SELECTIONS = new HashMap<>();

    private FieldSelectionManager() {
    }

    public static void select(UUID playerId, ServerLevel level, BlockPos fieldPos) {
        SELECTIONS.put(playerId, new FieldSelection(level.dimension(), fieldPos.immutable()));
    }

    /**
     * Empty when the player has selected nothing or the selection was cleared.
     */
    public static Optional<FieldSelection> get(UUID playerId) {
        return Optional.ofNullable(SELECTIONS.get(playerId));
    }

    public static void clear(UUID playerId) {
        SELECTIONS.remove(playerId);
    }

    public record FieldSelection(ResourceKey<Level> dimension, BlockPos fieldPos) {
    }
}
