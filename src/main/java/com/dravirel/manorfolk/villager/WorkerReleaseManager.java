/*
 * Keeps a worker's pending release or firing as keys in the villager's persistent data. `begin`
 * and `beginFire` mark the worker pending, drop its held item and movement, and record the field
 * whose storage gets its carried items; `beginFire` also records the ledger. `getTarget` and
 * `getFireLedger` read those keys back, and `reportBlocked` and the `report...Complete` methods
 * message the requesting player. `cancel` removes every key and restores an idle status.
 * Dimensions are stored as strings and resolved by scanning the server's levels.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

/** Tracks a worker's pending release or firing and the field its carried items go to. */
public final class WorkerReleaseManager {

    /**
     * Every key lives in the villager's persistent data, so a pending release or firing is saved
     * with the entity.
     */
    private static final String RELEASE_PENDING_TAG = "ManorfolkReleasePending";
    private static final String HAS_TARGET_TAG = "ManorfolkReleaseHasTarget";
    private static final String TARGET_DIMENSION_TAG = "ManorfolkReleaseDimension";
    private static final String TARGET_POSITION_TAG = "ManorfolkReleasePosition";
    private static final String REQUESTING_PLAYER_TAG = "ManorfolkReleasePlayer";
    /** Last reported blocked reason, so each blockage is reported only once. */
    private static final String BLOCKED_REASON_TAG = "ManorfolkReleaseBlockedReason";
    private static final String FIRE_PENDING_TAG = "ManorfolkFirePending";
    private static final String FIRE_LEDGER_DIMENSION_TAG = "ManorfolkFireLedgerDimension";
    private static final String FIRE_LEDGER_POSITION_TAG = "ManorfolkFireLedgerPosition";

    private WorkerReleaseManager() {
    }

    public static boolean isPending(Villager villager) {
        // A missing key reads as false, so a villager never marked is not pending.
        return villager.getPersistentData().getBoolean(RELEASE_PENDING_TAG);
    }

    /** Starts a release toward the given field, cancelling held items and current movement. */
    public static void begin(Villager villager, ServerLevel fieldLevel, BlockPos fieldPos, UUID requestingPlayer) {
        // `beginCommon` runs first, so movement and status are reset before the target is written.
        beginCommon(villager);
        villager.getPersistentData().putBoolean(HAS_TARGET_TAG, true);
        // The dimension is stored as its location string and the position packed with `asLong`;
        // `getTarget` reverses this with `BlockPos.of`.
        villager.getPersistentData().putString(TARGET_DIMENSION_TAG, fieldLevel.dimension().location().toString());
        villager.getPersistentData().putLong(TARGET_POSITION_TAG, fieldPos.asLong());
        villager.getPersistentData().putUUID(REQUESTING_PLAYER_TAG, requestingPlayer);
        // A new release starts with no remembered blockage, so its first blockage is reported.
        clearBlockedReason(villager);
    }

    /** Starts a release without a target field. */
    public static void begin(Villager villager) {
        beginCommon(villager);
        // Clearing the details removes any earlier target and requester, so `getTarget` returns
        // empty for this release.
        clearReleaseDetails(villager);
    }

    /**
     * Starts dismissal from the estate ledger. Without field assignments the carried items are
     * dropped; otherwise the first assigned field with linked storage, or else the first assigned
     * field, becomes the target.
     */
    public static void beginFire(Villager villager, EstateLedgerBlockEntity ledger, UUID requestingPlayer) {
        beginCommon(villager);
        // Leftover target keys from an earlier release are removed before the fire keys are
        // written, so they cannot become this firing's destination.
        clearReleaseDetails(villager);
        CompoundTag data = villager.getPersistentData();
        data.putBoolean(FIRE_PENDING_TAG, true);
        data.putString(FIRE_LEDGER_DIMENSION_TAG, ledger.getLevel().dimension().location().toString());
        data.putLong(FIRE_LEDGER_POSITION_TAG, ledger.getBlockPos().asLong());
        data.putUUID(REQUESTING_PLAYER_TAG, requestingPlayer);

        // Outside a server level only the pending flags, ledger location and requester are stored,
        // and no target is chosen.
        if (villager.level() instanceof ServerLevel currentLevel) {
            if (!AssignedWorkerManager.hasPersistentAssignments(villager)) {
                // Items are dropped, and the player told, only when the worker's inventory is
                // non-empty.
                if (!WorkerInventoryManager.isEmpty(villager.getUUID())) {
                    WorkerInventoryManager.dropAll(villager);
                    requestingPlayer(villager, currentLevel).ifPresent(player -> player.displayClientMessage(
                            Component.translatable("message.manorfolk.worker_fire_items_dropped"), false));
                }

                clearBlockedReason(villager);
                // Returning here leaves no target stored, so `getTarget` stays empty for this
                // firing.
                return;
            }

            // The first assigned field found, in the server's level order, is remembered in case
            // no field has linked storage.
            ReleaseTarget fallback = null;
            for (ServerLevel level : currentLevel.getServer().getAllLevels()) {
                for (BlockPos fieldPos : AssignedWorkerManager.getAssignedFieldPositions(villager, level)) {
                    ReleaseTarget candidate = new ReleaseTarget(level.dimension().location().toString(), fieldPos);
                    if (fallback == null) {
                        fallback = candidate;
                    }

                    // The first field with linked storage wins at once. For example, with field A
                    // lacking storage and then field B having it, B is the target; if neither has
                    // storage, A is.
                    if (level.getBlockEntity(fieldPos) instanceof FieldFlagBlockEntity field
                            && field.hasLinkedStorage()) {
                        setTarget(villager, candidate);
                        clearBlockedReason(villager);
                        return;
                    }
                }
            }

            // `fallback` stays null only when assignments are recorded but no field position is
            // found in any level, and then no target is set.
            if (fallback != null) {
                setTarget(villager, fallback);
            }
        }

        clearBlockedReason(villager);
    }

    public static boolean isFirePending(Villager villager) {
        return villager.getPersistentData().getBoolean(FIRE_PENDING_TAG);
    }

    public static Optional<EstateLedgerBlockEntity> getFireLedger(Villager villager, ServerLevel currentLevel) {
        CompoundTag data = villager.getPersistentData();
        // Both the fire flag and the ledger position must be present.
        if (!data.getBoolean(FIRE_PENDING_TAG) || !data.contains(FIRE_LEDGER_POSITION_TAG)) {
            return Optional.empty();
        }

        String dimension = data.getString(FIRE_LEDGER_DIMENSION_TAG);
        for (ServerLevel level : currentLevel.getServer().getAllLevels()) {
            // The ledger is returned only if an `EstateLedgerBlockEntity` still exists at the
            // stored spot in the matching dimension; otherwise the result is empty.
            if (level.dimension().location().toString().equals(dimension)
                    && level.getBlockEntity(BlockPos.of(data.getLong(FIRE_LEDGER_POSITION_TAG))) instanceof EstateLedgerBlockEntity ledger) {
                return Optional.of(ledger);
            }
        }

        return Optional.empty();
    }

    private static void beginCommon(Villager villager) {
        WorkerHeldItemManager.cancel(villager);
        villager.getPersistentData().putBoolean(RELEASE_PENDING_TAG, true);
        AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
        WorkerStatusManager.set(villager, WorkerStatus.RELEASE_PENDING);
        // Navigation is stopped and the walk and look memories erased, so the brain has no earlier
        // walk target to resume.
        villager.getNavigation().stop();
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        villager.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        // The main hand is emptied after the held item is cancelled.
        villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    private static void setTarget(Villager villager, ReleaseTarget target) {
        villager.getPersistentData().putBoolean(HAS_TARGET_TAG, true);
        villager.getPersistentData().putString(TARGET_DIMENSION_TAG, target.dimension());
        villager.getPersistentData().putLong(TARGET_POSITION_TAG, target.fieldPos().asLong());
    }

    /** Returns the field whose storage should receive this worker's carried items. */
    public static Optional<ReleaseTarget> getTarget(Villager villager) {
        // Returns a target only when the flag, a non-blank dimension and a position are all
        // stored.
        if (!villager.getPersistentData().getBoolean(HAS_TARGET_TAG)) {
            return Optional.empty();
        }

        String dimension = villager.getPersistentData().getString(TARGET_DIMENSION_TAG);
        if (dimension.isBlank() || !villager.getPersistentData().contains(TARGET_POSITION_TAG)) {
            return Optional.empty();
        }

        return Optional.of(new ReleaseTarget(dimension,
                BlockPos.of(villager.getPersistentData().getLong(TARGET_POSITION_TAG))));
    }

    /** Tells the initiating player that release is stuck, once per blockage. */
    public static void reportBlocked(Villager villager, ServerLevel level, BlockedReason reason) {
        String previousReason = villager.getPersistentData().getString(BLOCKED_REASON_TAG);
        // Repeating the same reason sends nothing, while a different reason is reported and
        // replaces it. For example, STORAGE_MISSING twice gives one message, and a later
        // STORAGE_FULL gives another.
        if (previousReason.equals(reason.id())) {
            return;
        }

        ServerPlayer player = requestingPlayer(villager, level).orElse(null);
        // When the requester is offline the reason is not stored, so a later call made while they
        // are online still reports it.
        if (player == null) {
            return;
        }

        // Any reason other than STORAGE_FULL uses the missing-storage message.
        String messageKey = reason == BlockedReason.STORAGE_FULL
                ? "message.manorfolk.release_storage_full"
                : "message.manorfolk.release_storage_missing";
        // The `true` argument shows the message on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable(messageKey), true);
        villager.getPersistentData().putString(BLOCKED_REASON_TAG, reason.id());
    }

    /** Lets the next blockage be reported again. */
    public static void clearBlockedReason(Villager villager) {
        villager.getPersistentData().remove(BLOCKED_REASON_TAG);
    }

    /** Clears the stored reason only if it matches the given one. */
    public static void clearBlockedReason(Villager villager, BlockedReason reason) {
        // The stored reason is removed only when it matches, so clearing STORAGE_FULL leaves a
        // stored STORAGE_MISSING in place.
        if (villager.getPersistentData().getString(BLOCKED_REASON_TAG).equals(reason.id())) {
            clearBlockedReason(villager);
        }
    }

    public static void reportComplete(Villager villager, ServerLevel level) {
        requestingPlayer(villager, level).ifPresent(player -> player.displayClientMessage(
                Component.translatable("message.manorfolk.release_complete"), true));
    }

    public static void reportFireComplete(Villager villager, ServerLevel level) {
        // The `false` argument sends this message to chat, unlike the release messages, which go
        // to the action bar.
        requestingPlayer(villager, level).ifPresent(player -> player.displayClientMessage(
                Component.translatable("message.manorfolk.worker_fired"), false));
    }

    /** Cancels a pending release or firing and restores the worker's idle status. */
    public static void cancel(Villager villager) {
        villager.getPersistentData().remove(RELEASE_PENDING_TAG);
        villager.getPersistentData().remove(FIRE_PENDING_TAG);
        villager.getPersistentData().remove(FIRE_LEDGER_DIMENSION_TAG);
        villager.getPersistentData().remove(FIRE_LEDGER_POSITION_TAG);
        clearReleaseDetails(villager);
        // The status restored here is whatever `LumberjackAssignmentManager.idleStatus` gives for
        // this villager.
        WorkerStatusManager.set(villager, LumberjackAssignmentManager.idleStatus(villager));
    }

    private static Optional<ServerPlayer> requestingPlayer(Villager villager, ServerLevel level) {
        // Without a stored UUID there is no requester, and `getPlayer` yields null for an offline
        // player, which becomes empty.
        if (!villager.getPersistentData().hasUUID(REQUESTING_PLAYER_TAG)) {
            return Optional.empty();
        }

        return Optional.ofNullable(level.getServer().getPlayerList()
                .getPlayer(villager.getPersistentData().getUUID(REQUESTING_PLAYER_TAG)));
    }

    private static void clearReleaseDetails(Villager villager) {
        villager.getPersistentData().remove(HAS_TARGET_TAG);
        villager.getPersistentData().remove(TARGET_DIMENSION_TAG);
        villager.getPersistentData().remove(TARGET_POSITION_TAG);
        villager.getPersistentData().remove(REQUESTING_PLAYER_TAG);
        clearBlockedReason(villager);
    }

    /** Why a release can't proceed, each with its own player message. */
    public enum BlockedReason {
        STORAGE_FULL("storage_full"),
        STORAGE_MISSING("storage_missing");

        private final String id;

        BlockedReason(String id) {
            this.id = id;
        }

        private String id() {
            return id;
        }
    }

    /** One concrete field whose storage receives a released worker's carried items. */
    public record ReleaseTarget(String dimension, BlockPos fieldPos) {

        /**
         * The stored string is compared with each server level's dimension location; when nothing
         * matches, the result is empty.
         */
        public Optional<ServerLevel> findLevel(ServerLevel currentLevel) {
            for (ServerLevel level : currentLevel.getServer().getAllLevels()) {
                if (level.dimension().location().toString().equals(dimension)) {
                    return Optional.of(level);
                }
            }

            return Optional.empty();
        }
    }
}
