/*
 * Tracks at most one custom-field editing session per player, linking the player's UUID to a field
 * flag's dimension and position. Starting a session cancels the player's earlier one and asks the
 * flag to accept the edit. Sessions end with finish, clear or clearField; only clear tells the
 * flag to cancel the edit.
 */
package com.dravirel.manorfolk.field;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class CustomFieldSelectionManager {
    private static final Map<UUID, SelectionSession> SESSIONS = new HashMap<>();

    private CustomFieldSelectionManager() {
    }

    public static boolean begin(ServerPlayer player, FieldFlagBlockEntity field) {
        clear(player.getUUID(), player.serverLevel().getServer());
        // If the flag refuses the edit, the call returns false and no session is kept, since the
        // earlier one was already cleared.
        if (!field.beginCustomFieldEdit(player.getUUID())) {
            return false;
        }
        SESSIONS.put(player.getUUID(), new SelectionSession(
                player.serverLevel().dimension(),
                field.getBlockPos().immutable()
        ));
        return true;
    }

    public static Optional<SelectionSession> get(UUID playerId) {
        return Optional.ofNullable(SESSIONS.get(playerId));
    }

    /**
     * Drops the session without notifying the flag; clear is the path that cancels the edit on the
     * block entity.
     */
    public static void finish(UUID playerId) {
        SESSIONS.remove(playerId);
    }

    public static void clear(UUID playerId, MinecraftServer server) {
        SelectionSession previous = SESSIONS.remove(playerId);
        if (previous == null) return;
        ServerLevel level = server.getLevel(previous.dimension());
        if (level != null && level.getBlockEntity(previous.fieldPos()) instanceof FieldFlagBlockEntity field) {
            field.cancelCustomFieldEdit(playerId);
        }
    }

    public static void clearField(ServerLevel level, BlockPos fieldPos) {
        // Removes every session on this field without calling cancelCustomFieldEdit.
        SESSIONS.entrySet().removeIf(entry -> entry.getValue().dimension().equals(level.dimension())
                && entry.getValue().fieldPos().equals(fieldPos));
    }

    public record SelectionSession(ResourceKey<Level> dimension, BlockPos fieldPos) {
    }
}
