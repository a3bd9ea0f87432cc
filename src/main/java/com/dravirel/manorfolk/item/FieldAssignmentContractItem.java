/*
 * Item that runs the worker assignment flow in two clicks. Used on a block it starts a lumberjack
 * or shepherd selection at a chopping block or shearing stand, picks a storage when sneaking, or
 * selects a field flag or links the picked storage to it. Used on a villager it finishes whichever
 * selection is pending. Between the two clicks the selections live in the manager classes, keyed
 * by player UUID. Field assignment checks hiring, the field cap and any pending release before
 * writing the assignment to both the field and the villager.
 */
package com.dravirel.manorfolk.item;

import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FieldAccessValidator;
import com.dravirel.manorfolk.field.FieldSelectionManager;
import com.dravirel.manorfolk.field.StorageContainerResolver;
import com.dravirel.manorfolk.field.StorageSelectionManager;
import com.dravirel.manorfolk.villager.LumberjackAssignmentManager;
import com.dravirel.manorfolk.villager.ShepherdAssignmentManager;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerLevelManager;
import com.dravirel.manorfolk.villager.WorkerReleaseManager;
import com.dravirel.manorfolk.villager.WorkerStatus;
import com.dravirel.manorfolk.villager.WorkerStatusManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class FieldAssignmentContractItem extends Item {
    public FieldAssignmentContractItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // On the client, or with no player, nothing is done; the client gets SUCCESS so the hand
        // swings.
        if (!(level instanceof ServerLevel serverLevel) || player == null) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        BlockPos pos = context.getClickedPos();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Work stations are checked first, so clicking one always starts that job's selection,
        // sneaking or not.
        if (blockEntity instanceof ChoppingBlockEntity chopper) {
            LumberjackAssignmentManager.select(player, chopper);
            return InteractionResult.SUCCESS;
        }
        if (blockEntity instanceof ShearingStandBlockEntity station) {
            ShepherdAssignmentManager.select(player, station);
            return InteractionResult.SUCCESS;
        }
        // Checked before the field flag, so a sneak-click on any block that resolves as storage is
        // taken as a storage pick.
        if (player.isShiftKeyDown() && StorageContainerResolver.resolve(level, pos) != null) {
            StorageSelectionManager.select(player.getUUID(), serverLevel, pos);
            player.displayClientMessage(Component.translatable("message.manorfolk.storage_selected"), true);
            return InteractionResult.SUCCESS;
        }
        if (!(blockEntity instanceof FieldFlagBlockEntity field)) {
            return InteractionResult.PASS;
        }

        // Clicking a field drops pending lumberjack and shepherd selections; otherwise
        // handleVillagerAssignment would send the next villager click to those jobs instead of to
        // the field.
        LumberjackAssignmentManager.clearSelection(player.getUUID());
        ShepherdAssignmentManager.clearSelection(player.getUUID());
        // The clicking player becomes steward of a field that has none.
        field.assignStewardIfAbsent(player.getUUID());

        var storageSelection = StorageSelectionManager.get(player.getUUID()).orElse(null);
        // Sneaking while a storage is picked links it to this field instead of selecting the
        // field.
        if (player.isShiftKeyDown() && storageSelection != null) {
            if (storageSelection.dimension() != serverLevel.dimension()) {
                player.displayClientMessage(
                        Component.translatable("message.manorfolk.storage_wrong_dimension"), true);
                return InteractionResult.SUCCESS;
            }
            if (StorageContainerResolver.resolve(level, storageSelection.storagePos()) == null) {
                player.displayClientMessage(
                        Component.translatable("message.manorfolk.selected_storage_missing"), true);
                return InteractionResult.SUCCESS;
            }

            // added is false for a storage that was already linked, but reachability is recomputed
            // and the pick is cleared in both cases.
            boolean added = field.addLinkedStorage(storageSelection.storagePos());
            boolean accessible = FieldAccessValidator.canReachStorage(
                    serverLevel,
                    field,
                    storageSelection.storagePos()
            );
            field.setStorageAccessible(storageSelection.storagePos(), accessible);
            StorageSelectionManager.clear(player.getUUID());
            String key = !added
                    ? "message.manorfolk.storage_already_linked"
                    : "message.manorfolk.storage_linked";
            player.displayClientMessage(Component.translatable(key), true);
            return InteractionResult.SUCCESS;
        }

        var selection = FieldSelectionManager.get(player.getUUID()).orElse(null);
        // Clicking the field that is already selected cancels the selection instead of selecting
        // it again.
        if (selection != null && selection.dimension() == serverLevel.dimension()
                && selection.fieldPos().equals(pos)) {
            FieldSelectionManager.clear(player.getUUID());
            player.displayClientMessage(
                    Component.translatable("message.manorfolk.field_selection_cancelled"),
                    true
            );
            return InteractionResult.SUCCESS;
        }

        // Any other field replaces the current selection.
        FieldSelectionManager.select(player.getUUID(), serverLevel, pos);
        player.displayClientMessage(Component.translatable("message.manorfolk.field_selected"), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult interactLivingEntity(
            ItemStack stack,
            Player player,
            LivingEntity target,
            InteractionHand hand
    ) {
        if (target instanceof Villager villager) {
            return handleVillagerAssignment(player, villager);
        }
        return InteractionResult.PASS;
    }

    /**
     * Order matters: a pending lumberjack or shepherd selection wins; a villager already in one of
     * those jobs must be released first; only then is a field assignment tried.
     */
    public static InteractionResult handleVillagerAssignment(Player player, Villager villager) {
        if (!(player.level() instanceof ServerLevel)) {
            return InteractionResult.PASS;
        }
        if (LumberjackAssignmentManager.hasSelection(player.getUUID())) {
            return LumberjackAssignmentManager.handleAssignment(player, villager);
        }
        if (ShepherdAssignmentManager.hasSelection(player.getUUID())) {
            return ShepherdAssignmentManager.handleAssignment(player, villager);
        }
        if (LumberjackAssignmentManager.hasAssignment(villager)) {
            player.displayClientMessage(
                    Component.translatable("message.manorfolk.lumberjack_release_first"), true);
            return InteractionResult.SUCCESS;
        }
        if (ShepherdAssignmentManager.hasAssignment(villager)) {
            player.displayClientMessage(
                    Component.translatable("message.manorfolk.shepherd_release_first"), true);
            return InteractionResult.SUCCESS;
        }

        if (!WorkerEmploymentManager.isHired(villager)) {
            player.displayClientMessage(
                    Component.translatable("message.manorfolk.worker_not_hired"), true);
            return InteractionResult.SUCCESS;
        }

        var selection = FieldSelectionManager.get(player.getUUID()).orElse(null);
        if (selection == null) {
            player.displayClientMessage(
                    Component.translatable("message.manorfolk.no_field_selected"), true);
            return InteractionResult.SUCCESS;
        }

        // The selected field may lie in another dimension than the player, so its level is fetched
        // from the server; a missing level is reported as no selection.
        ServerLevel selectedLevel = ((ServerLevel) player.level()).getServer().getLevel(selection.dimension());
        if (selectedLevel == null) {
            player.displayClientMessage(
                    Component.translatable("message.manorfolk.no_field_selected"), true);
            return InteractionResult.SUCCESS;
        }

        BlockEntity blockEntity = selectedLevel.getBlockEntity(selection.fieldPos());
        if (!(blockEntity instanceof FieldFlagBlockEntity field)) {
            player.displayClientMessage(
                    Component.translatable("message.manorfolk.selected_field_missing"), true);
            return InteractionResult.SUCCESS;
        }

        field.assignStewardIfAbsent(player.getUUID());
        // The cap applies only to a new field. With a cap of 2 and 2 assignments, a third field is
        // refused and the selection cleared, while re-clicking a field the villager already works
        // still passes.
        int maxFields = WorkerLevelManager.maxFields(villager);
        if (!field.isAssigned(villager.getUUID())
                && AssignedWorkerManager.getAssignmentCount(villager) >= maxFields) {
            player.displayClientMessage(
                    Component.translatable("message.manorfolk.worker_max_fields", maxFields), true);
            FieldSelectionManager.clear(player.getUUID());
            return InteractionResult.SUCCESS;
        }

        // For a villager pending release, clicking a field they already work cancels the release
        // and stops. Otherwise remaining persistent assignments block the click; with none left
        // the release is cancelled and assignment goes on.
        if (WorkerReleaseManager.isPending(villager)) {
            if (field.isAssigned(villager.getUUID())) {
                WorkerReleaseManager.cancel(villager);
                player.displayClientMessage(
                        Component.translatable("message.manorfolk.release_cancelled"), true);
                return InteractionResult.SUCCESS;
            }
            if (AssignedWorkerManager.hasPersistentAssignments(villager)) {
                player.displayClientMessage(
                        Component.translatable("message.manorfolk.release_assignment_blocked"),
                        true
                );
                return InteractionResult.SUCCESS;
            }
            WorkerReleaseManager.cancel(villager);
        }

        // added is false when the villager was already on this field, yet the assignment, farmer
        // profession and waiting status are still written.
        boolean added = field.assignVillager(villager.getUUID());
        AssignedWorkerManager.assign(villager, selectedLevel, selection.fieldPos());
        WorkerEmploymentManager.setFarmerProfession(villager);
        WorkerStatusManager.set(villager, WorkerStatus.WAITING_FOR_CROPS);

        // Reachability is checked from the villager's position, so it is recomputed only when the
        // villager is in the field's level.
        if (field.hasLinkedStorage() && villager.level() == selectedLevel) {
            for (BlockPos storagePos : field.getLinkedStoragePositions()) {
                field.setStorageAccessible(
                        storagePos,
                        FieldAccessValidator.canReachStorage(villager, storagePos)
                );
            }
        }
        String key = added
                ? "message.manorfolk.villager_assigned"
                : "message.manorfolk.villager_already_assigned";
        player.displayClientMessage(Component.translatable(key, field.getAssignedVillagerCount()), true);
        FieldSelectionManager.clear(player.getUUID());
        return InteractionResult.SUCCESS;
    }
}
