/*
 * Runs a two-step release order on the server: using the item on a field flag block stores that
 * flag as the player's selected field, and using it on a villager then releases that villager.
 * Villagers with no lumberjack or shepherd assignment are released through the selected flag.
 * Depending on their inventory and other assignments, they are either unassigned at once or handed
 * to WorkerReleaseManager for a delayed release. Lumberjack and shepherd workers skip the field
 * and are released directly. When the selection is missing or its flag is gone,
 * finishOrphanedRelease tries to complete a release that is already pending.
 */
package com.dravirel.manorfolk.item;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FieldSelectionManager;
import com.dravirel.manorfolk.villager.LumberjackAssignmentManager;
import com.dravirel.manorfolk.villager.ShepherdAssignmentManager;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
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

public class FieldReleaseOrderItem extends Item {
    public FieldReleaseOrderItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Selection state is kept only on the server, so a client-side use, or a use with no
        // player, stops here with the sided success result.
        if (!(level instanceof ServerLevel serverLevel) || player == null) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        BlockPos clickedPos = context.getClickedPos();
        BlockEntity blockEntity = level.getBlockEntity(clickedPos);
        // PASS lets clicks on any other block fall through to their normal interaction.
        if (!(blockEntity instanceof FieldFlagBlockEntity fieldFlag)) {
            return InteractionResult.PASS;
        }

        // Clearing the lumberjack and shepherd selections first stops an earlier selection of
        // either kind from lingering next to the new field selection.
        LumberjackAssignmentManager.clearSelection(player.getUUID());
        ShepherdAssignmentManager.clearSelection(player.getUUID());
        // The clicking player becomes steward of the flag only if it has none yet.
        fieldFlag.assignStewardIfAbsent(player.getUUID());
        FieldSelectionManager.select(player.getUUID(), serverLevel, clickedPos);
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
        if (!(target instanceof Villager villager)) {
            return InteractionResult.PASS;
        }

        return handleVillagerRelease(player, villager);
    }

    /**
     * Public and static so other callers can trigger the same release; every branch reached on the
     * server returns SUCCESS once a villager is involved, even when only a message is shown.
     */
    public static InteractionResult handleVillagerRelease(Player player, Villager villager) {
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }

        boolean shepherdAssignment = ShepherdAssignmentManager.hasAssignment(villager);
        // Villagers tied to neither a lumberjack nor a shepherd assignment are released from the
        // player's selected field flag.
        if (!LumberjackAssignmentManager.hasAssignment(villager) && !shepherdAssignment) {
            FieldSelectionManager.FieldSelection selection = FieldSelectionManager.get(player.getUUID()).orElse(null);
            if (selection == null) {
                // With no selection, a release that is already pending can still be completed; the
                // no-selection message only appears if there was nothing to finish.
                if (finishOrphanedRelease(villager, player)) {
                    return InteractionResult.SUCCESS;
                }

                player.displayClientMessage(Component.translatable("message.manorfolk.no_field_selected"), true);
                return InteractionResult.SUCCESS;
            }

            // The selection stores a dimension and a position, so a flag that was broken or
            // replaced since selection leads into the orphaned-release path.
            ServerLevel fieldLevel = serverLevel.getServer().getLevel(selection.dimension());
            if (fieldLevel == null || !(fieldLevel.getBlockEntity(selection.fieldPos()) instanceof FieldFlagBlockEntity fieldFlag)) {
                if (finishOrphanedRelease(villager, player)) {
                    return InteractionResult.SUCCESS;
                }

                player.displayClientMessage(Component.translatable("message.manorfolk.selected_field_missing"), true);
                return InteractionResult.SUCCESS;
            }

            fieldFlag.assignStewardIfAbsent(player.getUUID());
            if (!fieldFlag.isAssigned(villager.getUUID())) {
                player.displayClientMessage(
                    Component.translatable("message.manorfolk.villager_not_assigned", fieldFlag.getAssignedVillagerCount()),
                    true
                );
                return InteractionResult.SUCCESS;
            }

            // An assignment count above 1 means the villager keeps working elsewhere, so its items
            // need not be moved. For example, a count of 2 skips the delayed release and unassigns
            // at once. A count of 1 with a non-empty inventory starts the delayed release instead
            // and returns without clearing the selection.
            boolean keepsPersistentAssignment = AssignedWorkerManager.getAssignmentCount(villager) > 1;
            if (!WorkerInventoryManager.isEmpty(villager.getUUID()) && !keepsPersistentAssignment) {
                WorkerReleaseManager.begin(villager, fieldLevel, selection.fieldPos(), player.getUUID());
                player.displayClientMessage(Component.translatable("message.manorfolk.release_started"), true);
                return InteractionResult.SUCCESS;
            }

            // removed is false when this flag did not hold the villager; that case still shows the
            // not-assigned message and clears the selection.
            boolean removed = fieldFlag.unassignVillager(villager.getUUID());
            if (removed) {
                // Any pending release is cancelled because the assignment is being dropped right
                // now.
                WorkerReleaseManager.cancel(villager);
                AssignedWorkerManager.unassign(villager, fieldLevel, selection.fieldPos());
                // A villager still assigned elsewhere goes back to waiting for crops. Otherwise it
                // loses its workstation profession, keeps inventory access only if hired, and
                // becomes UNASSIGNED.
                if (AssignedWorkerManager.hasPersistentAssignments(villager)) {
                    WorkerStatusManager.set(villager, WorkerStatus.WAITING_FOR_CROPS);
                } else {
                    WorkerEmploymentManager.clearWorkstationProfession(villager);
                    if (WorkerEmploymentManager.isHired(villager)) {
                        AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
                    } else {
                        AssignedWorkerManager.clearInventoryAccess(villager.getUUID());
                    }
                    WorkerStatusManager.set(villager, WorkerStatus.UNASSIGNED);
                }
            }

            player.displayClientMessage(
                Component.translatable(
                    removed ? "message.manorfolk.villager_unassigned" : "message.manorfolk.villager_not_assigned",
                    fieldFlag.getAssignedVillagerCount()
                ),
                true
            );
            // Clearing the selection means the next villager needs a fresh click on a field.
            FieldSelectionManager.clear(player.getUUID());
            return InteractionResult.SUCCESS;
        }

        // The LumberjackAssignmentManager ownership check is used for shepherd workers too; only
        // the message key differs.
        if (!LumberjackAssignmentManager.canManage(player, villager)) {
            player.displayClientMessage(
                Component.translatable(
                    shepherdAssignment
                        ? "message.manorfolk.shepherd_worker_not_owned"
                        : "message.manorfolk.lumberjack_worker_not_owned"
                ),
                true
            );
            return InteractionResult.SUCCESS;
        }
        // A worker whose release is still pending cannot be released again here.
        if (WorkerReleaseManager.isPending(villager)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.release_assignment_blocked"), true);
            return InteractionResult.SUCCESS;
        }

        // The direct release keeps inventory access whether or not the villager is hired. It also
        // stops its navigation and clears all three of the player's selections.
        WorkerEmploymentManager.clearWorkstationProfession(villager);
        AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
        WorkerStatusManager.set(villager, WorkerStatus.UNASSIGNED);
        villager.getNavigation().stop();
        LumberjackAssignmentManager.clearSelection(player.getUUID());
        ShepherdAssignmentManager.clearSelection(player.getUUID());
        FieldSelectionManager.clear(player.getUUID());
        player.displayClientMessage(
            Component.translatable(
                shepherdAssignment
                    ? "message.manorfolk.shepherd_released"
                    : "message.manorfolk.lumberjack_released"
            ),
            true
        );
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns true when it handled the click and showed a message, false so the caller shows its
     * own. It acts only when a release is pending and the villager has no persistent assignments.
     */
    private static boolean finishOrphanedRelease(Villager villager, Player player) {
        if (!WorkerReleaseManager.isPending(villager)
            || AssignedWorkerManager.hasPersistentAssignments(villager)) {
            return false;
        }
        // If items remain, the release stays pending and the player is told the storage is
        // missing.
        if (!WorkerInventoryManager.isEmpty(villager.getUUID())) {
            player.displayClientMessage(Component.translatable("message.manorfolk.release_storage_missing"), true);
            return true;
        }

        WorkerReleaseManager.cancel(villager);
        // In this path only hired villagers lose their workstation profession; unhired ones only
        // lose inventory access.
        if (WorkerEmploymentManager.isHired(villager)) {
            AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
            WorkerEmploymentManager.clearWorkstationProfession(villager);
        } else {
            AssignedWorkerManager.clearInventoryAccess(villager.getUUID());
        }
        WorkerStatusManager.set(villager, WorkerStatus.UNASSIGNED);
        // The assigned count is given as 0 because no flag is available to report one.
        player.displayClientMessage(Component.translatable("message.manorfolk.villager_unassigned", 0), true);
        return true;
    }
}
