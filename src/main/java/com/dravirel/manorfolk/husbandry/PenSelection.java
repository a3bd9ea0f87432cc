/*
 * Keeps one timed click session per player, tied to a single shearing stand, during which block
 * clicks in the world are routed here instead of being used normally. begin checks edit rights,
 * drops the player's other pending selections, stores the session and sends a first highlight.
 * Each later click goes through handle, which revalidates the stand, applies the mode's action and
 * sends the highlight again. In pen mode a click marks or updates an enclosure and shows its
 * walls; in the storage modes a click links or unlinks a container on the stand. A failed check,
 * sneaking, or clicking the stand itself ends the session.
 */
package com.dravirel.manorfolk.husbandry;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;
import com.dravirel.manorfolk.field.CustomFieldSelectionManager;
import com.dravirel.manorfolk.field.FieldSelectionManager;
import com.dravirel.manorfolk.field.FieldStorageLinkManager;
import com.dravirel.manorfolk.field.StorageContainerResolver;
import com.dravirel.manorfolk.forestry.ForestrySelection;
import com.dravirel.manorfolk.network.SelectionHighlightPayload;
import com.dravirel.manorfolk.villager.LumberjackAssignmentManager;
import com.dravirel.manorfolk.villager.RecruitmentManager;
import com.dravirel.manorfolk.villager.ShepherdAssignmentManager;
import com.dravirel.manorfolk.villager.WorkerBedAssignmentManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A click-by-click session for pen marking and storage linking. Pen mode resolves
 * each click into an enclosure; storage mode validates a container and stores it on
 * the selected workstation.
 */
public final class PenSelection {
    /**
     * The mode decides both what a click does and what is highlighted: PEN shows pen walls, and
     * the two storage modes show the linked containers.
     */
    public enum Mode { PEN, LINK_STORAGE, UNLINK_STORAGE }

    /**
     * station holds both dimension and position; identity is the stand's station id, compared on
     * every click so a different stand later placed at the same spot does not take over the
     * session; expires is an absolute game time.
     */
    private record Session(GlobalPos station, UUID identity, Mode mode, long expires) {
    }

    /**
     * Keyed by player UUID, so a player has at most one session and a second begin replaces the
     * first.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private PenSelection() {
    }

    /**
     * Does nothing when the player has no session; afterwards handle returns false for that
     * player.
     */
    public static void clear(UUID player) {
        SESSIONS.remove(player);
    }

    /**
     * A player without edit rights gets no session and no message.
     */
    public static void begin(ServerPlayer player, ShearingStandBlockEntity station, Mode mode) {
        if (!station.canEdit(player)) {
            return;
        }
        // Clears the field, storage-link, lumberjack, shepherd, forestry, bed and recruitment
        // selections first, so the player holds no other pending selection alongside this one.
        CustomFieldSelectionManager.clear(player.getUUID(), player.getServer());
        FieldStorageLinkManager.clear(player.getUUID());
        FieldSelectionManager.clear(player.getUUID());
        LumberjackAssignmentManager.clearSelection(player.getUUID());
        ShepherdAssignmentManager.clearSelection(player.getUUID());
        ForestrySelection.clear(player.getUUID());
        WorkerBedAssignmentManager.clear(player.getUUID());
        RecruitmentManager.clear(player.getUUID());
        // Expiry is 12000 ticks past the current game time; at 20 ticks per second that is ten
        // minutes.
        SESSIONS.put(player.getUUID(), new Session(
                GlobalPos.of(player.level().dimension(), station.getBlockPos()),
                station.getStationId(), mode, player.level().getGameTime() + 6000L * 2));
        // Close the GUI so the player can click blocks in the world.
        player.closeContainer();
        message(player, switch (mode) {
            case PEN -> "pen_prompt";
            case LINK_STORAGE -> "pen_link_prompt";
            case UNLINK_STORAGE -> "pen_unlink_prompt";
        });
        // Sends the highlight at once, so existing pens or linked storages are visible before the
        // first click.
        highlight(player, player.serverLevel());
    }

    /** Consumes a block click while a session is active; returns false when there is none. */
    public static boolean handle(ServerPlayer player, ServerLevel level, BlockPos clicked) {
        // Only presence is checked here; expiry and stand validity are checked in click, so an
        // expired session still consumes one click, which then cancels it.
        if (!SESSIONS.containsKey(player.getUUID())) {
            return false;
        }
        click(player, level, clicked);
        // Runs after click even when the click ended the session; highlight then finds no session
        // and clears the client's marks.
        highlight(player, level);
        return true;
    }

    private static void highlight(ServerPlayer player, ServerLevel level) {
        Session session = SESSIONS.get(player.getUUID());
        BlockEntity blockEntity = session == null ? null
                : level.getBlockEntity(session.station.pos());
        // Also covers a session whose stand was broken or replaced by another block: the marks are
        // cleared instead of sent.
        if (!(blockEntity instanceof ShearingStandBlockEntity station)) {
            SelectionHighlightPayload.clear(player);
            return;
        }
        // The expiry time goes with the marks so the client can drop them when the session runs
        // out.
        Set<BlockPos> marks = session.mode == Mode.PEN
                ? boundary(level, station)
                : StorageContainerResolver.storageBlocks(level, station.storages());
        SelectionHighlightPayload.send(player, marks, session.expires);
    }

    /**
     * Detection is rerun for every pen rather than reusing stored walls; pens that are not ready,
     * whose origin chunk is unloaded, or that no longer validate add nothing, so a broken
     * enclosure drops out of the highlight.
     */
    private static Set<BlockPos> boundary(ServerLevel level, ShearingStandBlockEntity station) {
        Set<BlockPos> all = new HashSet<>();
        for (Pen pen : station.pens()) {
            if (pen.ready() && level.hasChunkAt(pen.origin)) {
                PenDetector.Result result = PenDetector.detect(level, pen.origin.below());
                if (result.valid()) {
                    all.addAll(result.boundary());
                }
            }
        }
        return all;
    }

    private static void click(ServerPlayer player, ServerLevel level, BlockPos clicked) {
        // Never null here, because handle only calls this after finding the session.
        Session session = SESSIONS.get(player.getUUID());
        // Any failure cancels the session: dead or spectating player, another dimension, expired,
        // stand chunk unloaded, no stand at the position, a different station id, or lost edit
        // rights. The chunk check comes first so the stand is only looked up in a loaded chunk.
        if (!player.isAlive() || player.isSpectator()
                || !session.station.dimension().equals(level.dimension())
                || level.getGameTime() > session.expires
                || !level.hasChunkAt(session.station.pos())
                || !(level.getBlockEntity(session.station.pos()) instanceof ShearingStandBlockEntity station)
                || !station.getStationId().equals(session.identity) || !station.canEdit(player)) {
            clear(player.getUUID());
            message(player, "pen_cancelled");
            return;
        }

        // Sneaking or clicking the station ends the session; clicking the station
        // also reopens its menu.
        if (player.isShiftKeyDown() || clicked.equals(station.getBlockPos())) {
            clear(player.getUUID());
            message(player, session.mode == Mode.PEN
                    ? "pen_done" : "pen_storage_done",
                    session.mode == Mode.PEN ? station.pens().size() : station.storages().size());
            if (clicked.equals(station.getBlockPos())) {
                player.openMenu(station,
                        buffer -> buffer.writeBlockPos(station.getBlockPos()));
            }
            return;
        }
        // Linking uses the configured range; unlinking and pen marking use a fixed 64. The test
        // compares squared distance, so with 64 any click farther than 4096 squared (64 blocks)
        // away, or in an unloaded chunk, is refused.
        int range = session.mode == Mode.LINK_STORAGE
                ? ManorfolkConfig.storageLinkRange() : 64;
        if (clicked.distSqr(station.getBlockPos()) > (double) range * range || !level.hasChunkAt(clicked)) {
            message(player, "pen_range");
            return;
        }

        if (session.mode == Mode.LINK_STORAGE) {
            // An already linked container is reported instead of being added twice.
            if (station.linkedStorageFor(clicked) != null) {
                message(player, "pen_already_linked", station.storages().size());
            } else if (StorageContainerResolver.resolveLoaded(level, clicked) == null) {
                message(player, "pen_not_storage");
            } else {
                station.addStorage(clicked);
                message(player, "pen_linked", station.storages().size());
            }
            return;
        }
        if (session.mode == Mode.UNLINK_STORAGE) {
            if (station.removeStorage(clicked)) {
                message(player, "pen_unlinked", station.storages().size());
            } else {
                // A failed removal tells apart a block that is not storage from a container that
                // was simply not linked.
                message(player, StorageContainerResolver.resolveLoaded(level, clicked) == null
                        ? "pen_not_storage" : "pen_not_linked");
            }
            return;
        }

        ShearingStandBlockEntity.Marking marking = station.markPen(clicked);
        PenDetector.Result result = marking.result();
        // The limit outcome is reported before the result's validity is looked at, so at the pen
        // cap the player sees only the limit message.
        if (marking.outcome() == ShearingStandBlockEntity.MarkOutcome.LIMIT) {
            message(player, "pen_limit", ManorfolkConfig.maxPens());
            return;
        }
        if (!result.valid()) {
            BlockPos gap = result.gap();
            if (gap != null) {
                level.sendParticles(player, ParticleTypes.ANGRY_VILLAGER, true,
                        gap.getX() + 0.5, gap.getY() + 0.6, gap.getZ() + 0.5,
                        4, 0.3, 0.3, 0.3, 0.0);
            }
            if (gap != null) {
                // The result's problem value becomes the translation key suffix; the gap
                // coordinates are passed as arguments only when a gap was found.
                message(player, "pen_problem_" + result.problem(),
                        gap.getX(), gap.getY(), gap.getZ());
            } else {
                message(player, "pen_problem_" + result.problem());
            }
            return;
        }

        // A burst of particles over every wall cell of the detected pen.
        for (BlockPos cell : result.boundary()) {
            level.sendParticles(player, ParticleTypes.HAPPY_VILLAGER, true,
                    cell.getX() + 0.5, cell.getY() + 1.1, cell.getZ() + 0.5,
                    1, 0.15, 0.1, 0.15, 0.0);
        }
        // Reached only after a valid detection, whether the pen was new or updated.
        station.countFlock();
        boolean updated = marking.outcome() == ShearingStandBlockEntity.MarkOutcome.UPDATED;
        // An open gate replaces the marked or updated message, so the player is not told which of
        // the two happened.
        if (!result.openGates().isEmpty()) {
            // The pen is marked, but one of its gates is left open.
            message(player, "pen_marked_open_gate", station.pens().size(),
                    result.cells().size(), result.gates().size());
            return;
        }
        message(player, updated ? "pen_updated" : "pen_marked", station.pens().size(),
                result.cells().size(), result.gates().size());
    }

    /**
     * Every key is prefixed with message.manorfolk. and shown on the action bar rather than in
     * chat.
     */
    private static void message(ServerPlayer player, String key, Object... args) {
        player.displayClientMessage(Component.translatable("message.manorfolk." + key, args), true);
    }
}
