/*
 * Runs a timed click session in which a player edits a chopping block: marking trees to fell, or
 * linking and unlinking storage. begin checks edit rights, clears every other pending selection
 * the player has, stores a Session keyed by player UUID and sends highlights. handle then routes
 * each block click through click and refreshes the highlights. A session ends when the player
 * sneaks, clicks the station, or fails a check on life, dimension, expiry, loaded chunk, station
 * identity or edit rights. Marking a tree takes two clicks: the first previews its logs with
 * particles, the second adds it.
 */
package com.dravirel.manorfolk.forestry;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.field.CustomFieldSelectionManager;
import com.dravirel.manorfolk.field.FieldSelectionManager;
import com.dravirel.manorfolk.field.FieldStorageLinkManager;
import com.dravirel.manorfolk.field.StorageContainerResolver;
import com.dravirel.manorfolk.husbandry.PenSelection;
import com.dravirel.manorfolk.item.FieldAssignmentContractItem;
import com.dravirel.manorfolk.network.SelectionHighlightPayload;
import com.dravirel.manorfolk.villager.LumberjackAssignmentManager;
import com.dravirel.manorfolk.villager.RecruitmentManager;
import com.dravirel.manorfolk.villager.WorkerBedAssignmentManager;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Temporary click selection for a chopping block. */
public final class ForestrySelection {
    public enum Mode { TREES, LINK_STORAGE, UNLINK_STORAGE }
    /**
     * identity is the station id at start, so a different chopping block at the same spot cancels
     * the session; preview holds the root of the tree shown on the last click, or null.
     */
    private record Session(GlobalPos station, UUID identity, Mode mode, long expires, BlockPos preview) {}
    /**
     * Static and in memory, one session per player; a new begin replaces the old one.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    public static void clear(UUID player) { SESSIONS.remove(player); }

    public static void begin(ServerPlayer player, ChoppingBlockEntity station, Mode mode) {
        if (!station.canEdit(player)) return;
        // Ends every other pending selection of this player first, so only the forestry session is
        // left waiting on clicks.
        CustomFieldSelectionManager.clear(player.getUUID(), player.getServer());
        FieldStorageLinkManager.clear(player.getUUID());
        FieldSelectionManager.clear(player.getUUID());
        LumberjackAssignmentManager.clearSelection(player.getUUID());
        WorkerBedAssignmentManager.clear(player.getUUID());
        RecruitmentManager.clear(player.getUUID());
        PenSelection.clear(player.getUUID());
        // Expiry is the current game time plus 12,000 ticks, which at 20 ticks per second is ten
        // minutes.
        SESSIONS.put(player.getUUID(), new Session(GlobalPos.of(player.level().dimension(), station.getBlockPos()),
                station.getStationId(), mode, player.level().getGameTime() + 12_000L, null));
        player.closeContainer();
        message(player, switch (mode) { case TREES -> "select_prompt"; case LINK_STORAGE -> "link_prompt";
            case UNLINK_STORAGE -> "unlink_prompt"; });
        syncHighlights(player, player.serverLevel());
    }

    public static boolean handle(ServerPlayer player, ServerLevel level, BlockPos clicked) {
        // False only when there is no session, leaving the click to other handlers; during a
        // session every click is consumed, even one that cancels it.
        if (!SESSIONS.containsKey(player.getUUID())) return false;
        boolean handled = click(player, level, clicked);
        // Highlights are resent after every click, so they clear once the session ends and follow
        // added or removed trees and storages.
        syncHighlights(player, level);
        return handled;
    }

    private static void syncHighlights(ServerPlayer player, ServerLevel level) {
        Session session = SESSIONS.get(player.getUUID());
        // No session, or no chopping block at the stored position, clears the client highlight
        // instead.
        if (session == null || !(level.getBlockEntity(session.station.pos()) instanceof ChoppingBlockEntity station)) {
            SelectionHighlightPayload.clear(player); return;
        }
        // Tree mode highlights the marked logs; both storage modes highlight every linked block,
        // including partner chest halves; the session expiry goes along with them.
        SelectionHighlightPayload.send(player, session.mode == Mode.TREES
                ? markedLogs(level, station.trees()) : StorageContainerResolver.storageBlocks(level, station.storages()),
                session.expires);
    }

    /** The player's marked set: preserved harvest progress and every loaded log in a planned tree. */
    static Set<BlockPos> markedLogs(ServerLevel level, List<TreeSite> trees) {
        Set<BlockPos> logs = new LinkedHashSet<>();
        for (TreeSite site : trees) {
            // Trees in unloaded chunks are skipped rather than loaded.
            if (!level.hasChunkAt(site.root)) continue;
            // A tree mid-harvest shows its remaining logs; otherwise it is recognised again, and
            // if that fails a root that is still wood is shown alone so the mark stays visible.
            if (site.harvesting && !site.remaining.isEmpty()) logs.addAll(site.remaining.keySet());
            else {
                TreeRecognition.Result found = TreeRecognition.recognize(level, site.root);
                if (found.valid()) logs.addAll(found.logs().keySet());
                else if (TreeRecognition.wood(level.getBlockState(site.root))) logs.add(site.root);
            }
        }
        return logs;
    }

    private static boolean click(ServerPlayer player, ServerLevel level, BlockPos clicked) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) return false;
        // The checks run in this order, so the block entity is read only after its chunk is known
        // to be loaded; any failure cancels the session but still consumes the click.
        if (!player.isAlive() || player.isSpectator() || !session.station.dimension().equals(level.dimension())
                || level.getGameTime() > session.expires || !level.hasChunkAt(session.station.pos())
                || !(level.getBlockEntity(session.station.pos()) instanceof ChoppingBlockEntity station)
                || !station.getStationId().equals(session.identity) || !station.canEdit(player)) {
            clear(player.getUUID()); message(player, "cancelled"); return true;
        }
        // Sneaking anywhere or clicking the station finishes; the count reported is trees or
        // storages by mode, and a station click reopens its menu.
        if (player.isShiftKeyDown() || clicked.equals(station.getBlockPos())) {
            clear(player.getUUID());
            message(player, session.mode == Mode.TREES ? "done" : "storage_done",
                    session.mode == Mode.TREES ? station.trees().size() : station.storages().size());
            if (clicked.equals(station.getBlockPos())) player.openMenu(station, station.getBlockPos());
            return true;
        }
        // Storage linking uses the configured range, while unlinking and tree marking use a fixed
        // 64. The check is squared: with range 64, a click 50 blocks east and 40 up has distSqr
        // 4100, above 4096, and is refused.
        int range = session.mode == Mode.LINK_STORAGE ? ManorfolkConfig.storageLinkRange() : 64;
        if (clicked.distSqr(station.getBlockPos()) > (double) range * range || !level.hasChunkAt(clicked)) {
            message(player, "range"); return true;
        }
        if (session.mode == Mode.LINK_STORAGE) {
            // A position the station already links is reported before the block is even checked
            // for being storage.
            if (station.linkedStorageFor(clicked) != null) { message(player, "already_linked", station.storages().size()); return true; }
            if (StorageContainerResolver.resolveLoaded(level, clicked) == null) { message(player, "not_storage"); return true; }
            station.addStorage(clicked); message(player, "linked", station.storages().size()); return true;
        }
        if (session.mode == Mode.UNLINK_STORAGE) {
            // When nothing was removed, the message tells whether the block isn't storage at all
            // or just isn't linked.
            if (station.removeStorage(clicked)) message(player, "unlinked", station.storages().size());
            else message(player, StorageContainerResolver.resolveLoaded(level, clicked) == null ? "not_storage" : "not_linked");
            return true;
        }
        // Tree marking needs the contract item in the main hand; the storage modes above don't.
        if (!(player.getMainHandItem().getItem() instanceof FieldAssignmentContractItem)) {
            message(player, "use_order"); return true;
        }
        // Clicking a footprint block, the block just below one, or a remaining log of a marked
        // tree unmarks that tree.
        for (TreeSite site : station.trees()) if (site.footprint.contains(clicked) || site.footprint.contains(clicked.above())
            || site.remaining.containsKey(clicked)) { station.removeTree(site); message(player, "removed"); return true; }
        TreeRecognition.Result result = TreeRecognition.recognize(level, clicked);
        if (!result.valid()) { message(player, result.problem()); return true; }
        // Recognition can settle on a root other than the clicked block, so a tree already marked
        // is also matched by root and toggled off.
        TreeSite existing = station.trees().stream().filter(t -> t.root.equals(result.site().root)).findFirst().orElse(null);
        if (existing != null) { station.removeTree(existing); message(player, "removed"); return true; }
        // The cap is checked only for new trees, so unmarking still works at 64.
        if (station.trees().size() >= 64) { message(player, "limit"); return true; }
        // The first click on a tree stores its root as the preview and shows its logs with
        // particles sent to this player alone; a second click on the same root adds it, and
        // clicking another tree moves the preview instead.
        if (!result.site().root.equals(session.preview)) {
            SESSIONS.put(player.getUUID(), new Session(session.station, session.identity, Mode.TREES, session.expires, result.site().root));
            for (BlockPos pos : result.logs().keySet()) level.sendParticles(player, ParticleTypes.END_ROD, true,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 3, 0.55, 0.55, 0.55, 0.005);
            message(player, "preview", result.logs().size()); return true;
        }
        station.addTree(result.site());
        // Clearing the preview makes the next new tree start with a fresh preview; the mode stays
        // TREES, as only tree mode gets here.
        SESSIONS.put(player.getUUID(), new Session(session.station, session.identity, Mode.TREES, session.expires, null));
        message(player, "selected", station.trees().size()); return true;
    }

    private static void message(ServerPlayer player, String key, Object... args) {
        // Keys carry the message.manorfolk.forestry_ prefix and show on the action bar, since the
        // overlay flag is true.
        player.displayClientMessage(Component.translatable("message.manorfolk.forestry_" + key, args), true);
    }
}
