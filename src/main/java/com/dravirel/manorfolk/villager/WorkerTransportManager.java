/*
 * Carries a hired worker's identity and data through a villager-holding item from the
 * easy_villagers namespace. When a hired villager is discarded on the server, its UUID, persistent
 * data and estate are stamped into that item on the nearest player within 8 blocks. When a player
 * right-clicks a block holding a stamped item, a pending placement is recorded for that player. A
 * new unhired villager that then appears close to a recent placement takes over the old data, and
 * its ledger, assignments and bed are moved from the old UUID to the new one.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.estate.EstateLedgerRegistry;
import com.dravirel.manorfolk.field.AssignedWorkerManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class WorkerTransportManager {
    /**
     * Items are recognised only by this registry id.
     */
    private static final ResourceLocation EASY_VILLAGER_ITEM = ResourceLocation.fromNamespaceAndPath("easy_villagers", "villager");
    private static final String TRANSPORT_TAG = "ManorfolkTransportedWorker";
    private static final String WORKER_ID_TAG = "WorkerId";
    private static final String PERSISTENT_DATA_TAG = "PersistentData";
    private static final String ESTATE_ID_TAG = "EstateId";
    /**
     * 8 blocks, compared as squared distance 64.
     */
    private static final int PICKUP_SEARCH_RADIUS = 8;
    /**
     * Placements older than 100 game ticks expire.
     */
    private static final int PLACEMENT_EXPIRE_TICKS = 100;
    /**
     * 64 is a squared distance, so a villager must appear within 8 blocks of the placement.
     */
    private static final double PLACEMENT_MATCH_DISTANCE_SQR = 64.0;
    /**
     * Keyed by player UUID, so each player has at most one pending placement and a new right-click
     * replaces the old one.
     */
    private static final Map<UUID, PendingPlacement> PENDING_PLACEMENTS = new HashMap<>();

    private WorkerTransportManager() {
    }

    public static void rememberCarriedWorker(Villager villager) {
        // Only a hired villager discarded on the server is recorded.
        if (!(villager.level() instanceof ServerLevel level)
                || villager.getRemovalReason() != Entity.RemovalReason.DISCARDED
                || !WorkerEmploymentManager.isHired(villager)) {
            return;
        }

        CompoundTag transportTag = createTransportTag(villager);
        // The stream is sequential and findFirst stops the lazy filter at the first success, so
        // only the nearest player with an unmarked item gets the tag and farther players are left
        // alone.
        level.players().stream()
                .filter(player -> player.distanceToSqr(villager) <= PICKUP_SEARCH_RADIUS * PICKUP_SEARCH_RADIUS)
                .sorted(Comparator.comparingDouble(player -> player.distanceToSqr(villager)))
                .filter(player -> markFirstEasyVillagerItem(player, transportTag))
                .findFirst();
    }

    public static void rememberPlacement(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        ItemStack stack = player.getItemInHand(event.getHand());
        // Only stamped items create a placement; the tag is copied so the record does not share
        // the item's data.
        readTransportTag(stack).ifPresent(transportTag -> PENDING_PLACEMENTS.put(player.getUUID(), new PendingPlacement(
                level.dimension().location().toString(),
                placementPos(event),
                level.getGameTime(),
                transportTag.copy()
        )));
    }

    /**
     * Only an unhired villager on the server can take over a pending placement.
     */
    public static void restorePlacedWorker(Villager villager) {
        if (!(villager.level() instanceof ServerLevel level) || WorkerEmploymentManager.isHired(villager)) {
            return;
        }

        // findPlacement removes the matched entry, so each placement restores at most one
        // villager.
        PendingPlacement placement = findPlacement(level, villager.blockPosition()).orElse(null);
        if (placement == null) {
            return;
        }

        CompoundTag transportTag = placement.transportTag();
        // A placement whose tag lacks the old UUID or the data compound is consumed and ignored.
        if (!transportTag.hasUUID(WORKER_ID_TAG) || !transportTag.contains(PERSISTENT_DATA_TAG, Tag.TAG_COMPOUND)) {
            return;
        }

        UUID oldWorkerId = transportTag.getUUID(WORKER_ID_TAG);
        // merge overlays the stored keys onto the new villager's own data, replacing any keys they
        // share.
        villager.getPersistentData().merge(transportTag.getCompound(PERSISTENT_DATA_TAG).copy());

        // The ledger is first looked up from the merged data; if that fails, a loaded ledger is
        // found by the stored estate id.
        EstateLedgerBlockEntity ledger = WorkerEmploymentManager.findLedger(villager);
        if (ledger == null && transportTag.hasUUID(ESTATE_ID_TAG)) {
            ledger = EstateLedgerRegistry.findLoadedLedger(level, transportTag.getUUID(ESTATE_ID_TAG));
        }

        if (ledger != null) {
            ledger.replaceTransportedWorker(oldWorkerId, villager);
        } else if (transportTag.hasUUID(ESTATE_ID_TAG)) {
            EstateLedgerRegistry.replaceWorkerId(level, transportTag.getUUID(ESTATE_ID_TAG), oldWorkerId, villager.getUUID(), WorkerEmploymentManager.getWorkerName(villager));
        }

        AssignedWorkerManager.transferWorkerId(oldWorkerId, villager, level);
        LumberjackAssignmentManager.transferWorkerId(oldWorkerId, villager);
        ShepherdAssignmentManager.transferWorkerId(oldWorkerId, villager);
        WorkerInventoryManager.forget(oldWorkerId);
        WorkerBedAssignmentManager.transferWorkerId(oldWorkerId, villager.getUUID(), level);
        WorkerEmploymentManager.syncHiredAppearance(villager);
        WorkerEmploymentManager.clearTradingOffers(villager);
    }

    /**
     * A zero UUID from getEstateId means no estate, and then EstateLedgerRegistry lookups are
     * skipped because no estate id is stored.
     */
    private static CompoundTag createTransportTag(Villager villager) {
        CompoundTag transportTag = new CompoundTag();
        transportTag.putUUID(WORKER_ID_TAG, villager.getUUID());
        transportTag.put(PERSISTENT_DATA_TAG, villager.getPersistentData().copy());

        UUID estateId = WorkerEmploymentManager.getEstateId(villager);
        if (!estateId.equals(new UUID(0, 0))) {
            transportTag.putUUID(ESTATE_ID_TAG, estateId);
        }

        return transportTag;
    }

    /**
     * Search order is main hand, then each inventory slot, then off hand; the first item that
     * accepts the tag wins.
     */
    private static boolean markFirstEasyVillagerItem(ServerPlayer player, CompoundTag transportTag) {
        if (markIfEasyVillagerItem(player.getItemInHand(InteractionHand.MAIN_HAND), transportTag)) {
            return true;
        }

        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (markIfEasyVillagerItem(player.getInventory().getItem(slot), transportTag)) {
                return true;
            }
        }

        return markIfEasyVillagerItem(player.getItemInHand(InteractionHand.OFF_HAND), transportTag);
    }

    private static boolean markIfEasyVillagerItem(ItemStack stack, CompoundTag transportTag) {
        // An item that already carries a worker is not marked again, so one item never holds two
        // workers.
        if (!isEasyVillagerItem(stack) || readTransportTag(stack).isPresent()) {
            return false;
        }

        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(TRANSPORT_TAG, transportTag.copy()));
        return true;
    }

    /**
     * copyTag returns a copy, so callers never change the stack's stored data through the result.
     */
    private static Optional<CompoundTag> readTransportTag(ItemStack stack) {
        if (!isEasyVillagerItem(stack)) {
            return Optional.empty();
        }

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return Optional.empty();
        }

        CompoundTag tag = customData.copyTag();
        if (!tag.contains(TRANSPORT_TAG, Tag.TAG_COMPOUND)) {
            return Optional.empty();
        }

        return Optional.of(tag.getCompound(TRANSPORT_TAG));
    }

    private static boolean isEasyVillagerItem(ItemStack stack) {
        return !stack.isEmpty() && EASY_VILLAGER_ITEM.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /**
     * Drops expired placements in every dimension, then takes the closest one in this dimension
     * within the match distance.
     */
    private static Optional<PendingPlacement> findPlacement(ServerLevel level, net.minecraft.core.BlockPos villagerPos) {
        long now = level.getGameTime();
        PENDING_PLACEMENTS.entrySet().removeIf(entry -> now - entry.getValue().gameTime() > PLACEMENT_EXPIRE_TICKS);

        String dimension = level.dimension().location().toString();
        Optional<Map.Entry<UUID, PendingPlacement>> match = PENDING_PLACEMENTS.entrySet().stream()
                .filter(entry -> entry.getValue().dimension().equals(dimension))
                .filter(entry -> entry.getValue().position().distSqr(villagerPos) <= PLACEMENT_MATCH_DISTANCE_SQR)
                .min(Comparator.comparingDouble(entry -> entry.getValue().position().distSqr(villagerPos)));

        match.ifPresent(entry -> PENDING_PLACEMENTS.remove(entry.getKey()));
        return match.map(Map.Entry::getValue);
    }

    private static net.minecraft.core.BlockPos placementPos(PlayerInteractEvent.RightClickBlock event) {
        // The villager appears beside the clicked face; for example, clicking the top of
        // (10,64,10) gives (10,65,10). Without a face, the clicked position is used.
        return event.getFace() == null
                ? event.getPos().immutable()
                : event.getPos().relative(event.getFace()).immutable();
    }

    /**
     * gameTime is when the click happened and is used for expiry.
     */
    private record PendingPlacement(String dimension, net.minecraft.core.BlockPos position, long gameTime, CompoundTag transportTag) {
    }
}
