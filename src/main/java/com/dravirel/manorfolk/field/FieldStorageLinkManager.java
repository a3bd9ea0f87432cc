/*
 * Runs a per-player, time-limited session in which clicks on blocks link storage containers to a
 * field flag or unlink them. begin opens the session and clears any forestry or pen selection so
 * only one selection mode is active. handleBlockSelection routes each later block click through
 * select and then refreshes the client highlight of the field's linked storage. Sessions live in a
 * static map keyed by player and end when select clears them.
 */
package com.dravirel.manorfolk.field;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.forestry.ForestrySelection;
import com.dravirel.manorfolk.husbandry.PenSelection;
import com.dravirel.manorfolk.network.SelectionHighlightPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class FieldStorageLinkManager {
    private static final Map<UUID, SelectionSession> SESSIONS = new HashMap<>();
    /**
     * 12000 ticks, which is ten minutes at 20 ticks per second, counted from the game time when
     * begin runs.
     */
    private static final long SESSION_TICKS = 20L * 60L * 10L;
    private static final int LINK_RANGE = 64;

    private FieldStorageLinkManager() {
    }

    /**
     * A new session replaces any existing one for the player.
     */
    public static void begin(ServerPlayer player, FieldFlagBlockEntity field, boolean unlink) {
        ForestrySelection.clear(player.getUUID());
        PenSelection.clear(player.getUUID());
        SESSIONS.put(player.getUUID(), new SelectionSession(
                player.serverLevel().dimension(),
                field.getBlockPos().immutable(),
                unlink,
                player.level().getGameTime() + SESSION_TICKS));
        syncHighlights(player, player.serverLevel());
    }

    public static void clear(UUID playerId) {
        SESSIONS.remove(playerId);
    }

    /**
     * Returns false without acting when the player has no session. Otherwise the highlights are
     * resynced even when select ended the session, and in that case they are cleared.
     */
    public static boolean handleBlockSelection(ServerPlayer player, ServerLevel level, BlockPos storagePos) {
        if (!SESSIONS.containsKey(player.getUUID())) {
            return false;
        }
        boolean handled = select(player, level, storagePos);
        syncHighlights(player, level);
        return handled;
    }

    /**
     * Clears the client highlight when the session is gone or its field can't be read in this
     * level. Otherwise it sends the linked storage blocks along with the session's expiry time.
     */
    private static void syncHighlights(ServerPlayer player, ServerLevel level) {
        SelectionSession session = SESSIONS.get(player.getUUID());
        if (session == null
                || !session.dimension().equals(level.dimension())
                || !level.hasChunkAt(session.fieldPos())
                || !(level.getBlockEntity(session.fieldPos()) instanceof FieldFlagBlockEntity field)) {
            SelectionHighlightPayload.clear(player);
            return;
        }
        SelectionHighlightPayload.send(
                player,
                StorageContainerResolver.storageBlocks(level, field.getLinkedStoragePositions()),
                session.expires());
    }

    /**
     * Checks run in order, and each failure ends the session with a message: wrong dimension,
     * player dead or spectating, session expired, field chunk unloaded, flag no longer a field, or
     * a steward other than this player. A field with no steward passes the last check.
     */
    private static boolean select(ServerPlayer player, ServerLevel level, BlockPos storagePos) {
        SelectionSession session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return false;
        }
        if (!session.dimension().equals(level.dimension())) {
            clear(player.getUUID());
            player.displayClientMessage(Component.translatable("message.manorfolk.storage_wrong_dimension"), true);
            return true;
        }
        if (!player.isAlive()
                || player.isSpectator()
                || level.getGameTime() > session.expires()
                || !level.hasChunkAt(session.fieldPos())) {
            clear(player.getUUID());
            player.displayClientMessage(Component.translatable("message.manorfolk.storage_selection_ended"), true);
            return true;
        }
        if (!(level.getBlockEntity(session.fieldPos()) instanceof FieldFlagBlockEntity field)) {
            clear(player.getUUID());
            player.displayClientMessage(Component.translatable("message.manorfolk.selected_field_missing"), true);
            return true;
        }
        if (field.getStewardId().filter(owner -> !owner.equals(player.getUUID())).isPresent()) {
            clear(player.getUUID());
            player.displayClientMessage(Component.translatable("message.manorfolk.field_not_steward"), true);
            return true;
        }
        boolean clickedFlag = storagePos.equals(session.fieldPos());
        // Sneaking or clicking the flag itself finishes the session. The flag click returns false,
        // so it is not reported as consumed.
        if (player.isShiftKeyDown() || clickedFlag) {
            clear(player.getUUID());
            player.displayClientMessage(Component.translatable(
                    session.unlink() ? "message.manorfolk.storage_unlink_finished" : "message.manorfolk.storage_link_finished",
                    field.getLinkedStorageCount()), true);
            return !clickedFlag;
        }

        // Existing links are matched through sameStorage rather than by exact position, and the
        // stored position is the one that gets removed.
        BlockPos linked = field.getLinkedStoragePositions().stream()
                .filter(existing -> StorageContainerResolver.sameStorage(level, existing, storagePos))
                .findFirst()
                .orElse(null);
        // Computed before the branch because both the unlink messages and the link check use it.
        boolean container = StorageContainerResolver.resolve(level, storagePos) != null;
        if (session.unlink()) {
            // Unlink mode always consumes the click and keeps the session open. The message says
            // whether a link was removed, whether the block is a container that wasn't linked, or
            // whether it is not a container.
            if (linked != null) {
                field.removeLinkedStorage(linked);
            }
            player.displayClientMessage(Component.translatable(
                    linked != null
                            ? "message.manorfolk.storage_unlinked_count"
                            : container
                                    ? "message.manorfolk.storage_not_linked"
                                    : "message.manorfolk.storage_not_container",
                    field.getLinkedStorageCount()), true);
            return true;
        }
        if (linked != null) {
            player.displayClientMessage(Component.translatable("message.manorfolk.storage_already_linked"), true);
            return true;
        }
        int range = ManorfolkConfig.storageLinkRange();
        // Compares squared distances, e.g. a range of 64 gives a limit of 4096. The cast to double
        // keeps range * range from overflowing int for large configured values.
        if (storagePos.distSqr(session.fieldPos()) > (double) range * range || !level.hasChunkAt(storagePos)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.storage_out_of_range"), true);
            return true;
        }
        if (!container) {
            player.displayClientMessage(Component.translatable("message.manorfolk.storage_not_container"), true);
            return true;
        }
        // The link is stored even when the storage is unreachable. Reachability is recorded
        // alongside it and only changes the message.
        field.addLinkedStorage(storagePos);
        boolean accessible = FieldAccessValidator.canReachStorage(level, field, storagePos);
        field.setStorageAccessible(storagePos, accessible);
        player.displayClientMessage(Component.translatable(
                accessible ? "message.manorfolk.storage_linked_count" : "message.manorfolk.storage_unreachable",
                field.getLinkedStorageCount()), true);
        return true;
    }

    private record SelectionSession(ResourceKey<Level> dimension, BlockPos fieldPos, boolean unlink, long expires) {
    }
}
