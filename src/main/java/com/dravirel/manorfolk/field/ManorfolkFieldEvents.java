/*
 * Routes NeoForge block-break, right-click, villager-interaction and logout events to the mod's
 * selection and worker managers. A right-click on a block goes through a fixed chain: recruitment
 * cancel, forestry, pen, bed, storage link. The first handler that claims the click consumes the
 * event. Otherwise, if the player has an open custom-field session, the click edits the draft of
 * the session's field flag. Villager clicks run debugger items and recruitment, and stop hired
 * workers from trading. Logout clears each manager's per-player selection state.
 */
package com.dravirel.manorfolk.field;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.forestry.ForestrySelection;
import com.dravirel.manorfolk.husbandry.PenSelection;
import com.dravirel.manorfolk.item.FieldAssignmentContractItem;
import com.dravirel.manorfolk.item.FieldReleaseOrderItem;
import com.dravirel.manorfolk.item.StewardsToolItem;
import com.dravirel.manorfolk.item.WorkerHungerDebuggerItem;
import com.dravirel.manorfolk.item.WorkerLevelDebuggerItem;
import com.dravirel.manorfolk.villager.LumberjackAssignmentManager;
import com.dravirel.manorfolk.villager.RecruitmentManager;
import com.dravirel.manorfolk.villager.ShepherdAssignmentManager;
import com.dravirel.manorfolk.villager.WorkerBedAssignmentManager;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class ManorfolkFieldEvents {
    private ManorfolkFieldEvents() {
    }

    /**
     * The break event fires before the block is removed, so the state read here is still the block
     * being broken, which the bed manager is given.
     */
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            WorkerBedAssignmentManager.handleBedBroken(level, event.getPos(), level.getBlockState(event.getPos()));
            LinkedStorageManager.storageRemoved(level, event.getPos());
        }
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once per hand, so only the main hand is handled to act once per click;
        // client-side players are ignored.
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Contract and release-order items deny the clicked block's own use, so the item's use
        // runs instead, but the event is not cancelled here.
        if (event.getItemStack().getItem() instanceof FieldAssignmentContractItem
            || event.getItemStack().getItem() instanceof FieldReleaseOrderItem) {
            event.setUseBlock(TriState.FALSE);
        }
        // Sneaking with a pending recruitment takes priority over every other click handler.
        if (player.isShiftKeyDown() && RecruitmentManager.cancel(player)) {
            consume(event);
            return;
        }

        // Order matters: each handler returns true only when it claimed the click, and the first
        // claimer consumes it so later handlers never see it.
        if (event.getLevel() instanceof ServerLevel level && ForestrySelection.handle(player, level, event.getPos())) {
            consume(event);
            return;
        }

        if (event.getLevel() instanceof ServerLevel level && PenSelection.handle(player, level, event.getPos())) {
            consume(event);
            return;
        }

        if (event.getLevel() instanceof ServerLevel level && WorkerBedAssignmentManager.handleBlockSelection(player, level, event.getPos())) {
            consume(event);
            return;
        }

        if (event.getLevel() instanceof ServerLevel level && FieldStorageLinkManager.handleBlockSelection(player, level, event.getPos())) {
            consume(event);
            return;
        }

        // With no open custom-field session the event is left untouched, so normal block
        // interaction proceeds.
        CustomFieldSelectionManager.SelectionSession session = CustomFieldSelectionManager.get(player.getUUID()).orElse(null);
        if (session == null) {
            return;
        }
        // A session belongs to one dimension; a click anywhere else ends it, and this path uses
        // clear with the server rather than finish.
        if (!(event.getLevel() instanceof ServerLevel level) || !session.dimension().equals(level.dimension())) {
            CustomFieldSelectionManager.clear(player.getUUID(), player.getServer());
            player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_cancelled_dimension"), true);
            return;
        }

        // If the flag's block entity is gone, the session is finished because there is no draft
        // left to edit.
        if (!(level.getBlockEntity(session.fieldPos()) instanceof FieldFlagBlockEntity field)) {
            CustomFieldSelectionManager.finish(player.getUUID());
            player.displayClientMessage(Component.translatable("message.manorfolk.selected_field_missing"), true);
            return;
        }

        BlockPos clickedPos = event.getPos();
        // Clicking the flag itself ends editing: sneak discards the draft, a plain click saves it.
        // A failed save (empty draft) keeps the session open.
        if (clickedPos.equals(session.fieldPos())) {
            if (player.isShiftKeyDown()) {
                field.cancelCustomFieldEdit(player.getUUID());
                CustomFieldSelectionManager.finish(player.getUUID());
                player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_cancelled"), true);
            } else if (field.saveCustomField(player.getUUID())) {
                CustomFieldSelectionManager.finish(player.getUUID());
                player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_saved", field.getFieldBlockCount()), true);
            } else {
                player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_empty"), true);
            }
            consume(event);
            return;
        }

        // Clicks that don't resolve to ground are not consumed, so the block's normal interaction
        // still happens.
        BlockPos groundPos = selectableGroundPosition(level, clickedPos);
        if (groundPos == null) {
            return;
        }
        // The field's water position is never selectable as field ground.
        if (groundPos.equals(field.getWaterPos())) {
            player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_water_reserved"), true);
            consume(event);
            return;
        }
        if (!field.isWithinCustomFieldRange(groundPos)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_too_far", com.dravirel.manorfolk.ManorfolkConfig.customFieldMaxDistance()), true);
            consume(event);
            return;
        }
        // Removing a selected block and adding a new one both go through the toggle below. Only
        // adding is counted against the cap.
        boolean alreadySelected = field.isDraftGroundPosition(groundPos);
        // The configured cap only blocks adding. Removing an already-selected block is still allowed
        // when the draft is full.
        if (!alreadySelected && field.getDraftFieldBlockCount() >= com.dravirel.manorfolk.ManorfolkConfig.customFieldMaxBlocks()) {
            player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_limit", com.dravirel.manorfolk.ManorfolkConfig.customFieldMaxBlocks()), true);
            consume(event);
            return;
        }
        field.toggleDraftGroundPosition(player.getUUID(), groundPos);
        player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_selected_count", field.getDraftFieldBlockCount()), true);
        consume(event);
    }

    /**
     * For the two debugger items, the item's entity interaction is run directly and the event
     * consumed, so the villager's own interaction does not follow.
     */
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)
            || !(event.getTarget() instanceof Villager villager)) {
            return;
        }
        ItemStack held = event.getItemStack();
        if (held.getItem() instanceof WorkerHungerDebuggerItem || held.getItem() instanceof WorkerLevelDebuggerItem) {
            held.getItem().interactLivingEntity(held, player, villager, InteractionHand.MAIN_HAND);
            consume(event);
            return;
        }
        // A sneak-click only cancels a pending recruitment and otherwise returns without
        // consuming, so hiring checks never run while sneaking.
        if (player.isShiftKeyDown()) {
            if (RecruitmentManager.cancel(player)) {
                consume(event);
            }
            return;
        }
        if (RecruitmentManager.handleVillager(player, villager)) {
            consume(event);
            return;
        }
        // A hired villager clicked without a control item has its offers cleared and the click
        // cancelled with FAIL, so no trade opens. Control items pass through so their own logic
        // runs.
        if (WorkerEmploymentManager.isHired(villager) && !isWorkerControlItem(event)) {
            WorkerEmploymentManager.clearTradingOffers(villager);
            blockWorkerNoAction(event);
        }
    }

    /**
     * This earlier, position-specific interaction gets the same hired-worker block so neither
     * interaction path can open trading. It skips debuggers and recruitment.
     */
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)
            || !(event.getTarget() instanceof Villager villager)) {
            return;
        }
        if (WorkerEmploymentManager.isHired(villager) && !isWorkerControlItem(event)) {
            WorkerEmploymentManager.clearTradingOffers(villager);
            blockWorkerNoAction(event);
        }
    }

    /**
     * The first four managers are cleared by UUID for any player. The rest need a ServerPlayer,
     * since the custom-field clear also takes the server.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        ForestrySelection.clear(event.getEntity().getUUID());
        LumberjackAssignmentManager.clearSelection(event.getEntity().getUUID());
        ShepherdAssignmentManager.clearSelection(event.getEntity().getUUID());
        PenSelection.clear(event.getEntity().getUUID());
        if (event.getEntity() instanceof ServerPlayer player) {
            CustomFieldSelectionManager.clear(player.getUUID(), player.getServer());
            FieldSelectionManager.clear(player.getUUID());
            FieldStorageLinkManager.clear(player.getUUID());
            WorkerBedAssignmentManager.clear(player.getUUID());
            RecruitmentManager.clear(player.getUUID());
        }
    }

    /**
     * Maps a click to the ground block to store. Dirt, grass, coarse dirt and farmland return the
     * clicked block. A crop returns the farmland under it. Example: the upper half of a two-tall
     * field crop at y=65 moves to y=64, and farmland at y=63 makes y=63 the result. Anything else
     * is null.
     */
    private static BlockPos selectableGroundPosition(ServerLevel level, BlockPos clickedPos) {
        if (level.getBlockState(clickedPos).is(Blocks.DIRT)
            || level.getBlockState(clickedPos).is(Blocks.GRASS_BLOCK)
            || level.getBlockState(clickedPos).is(Blocks.COARSE_DIRT)
            || CropCultivation.isFarmland(level.getBlockState(clickedPos))) {
            return clickedPos.immutable();
        }
        if (FieldCrop.byBlock(level.getBlockState(clickedPos).getBlock()).isPresent() && level.getBlockState(clickedPos).hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            && level.getBlockState(clickedPos).getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            clickedPos = clickedPos.below();
        }
        return (level.getBlockState(clickedPos).getBlock() instanceof CropBlock || FieldCrop.byBlock(level.getBlockState(clickedPos).getBlock()).isPresent())
            && CropCultivation.isFarmland(level.getBlockState(clickedPos.below())) ? clickedPos.below().immutable() : null;
    }

    /**
     * Cancelling with SUCCESS marks the click as handled, so no further use step runs for it.
     */
    private static void consume(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static void consume(PlayerInteractEvent.EntityInteract event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static void consume(PlayerInteractEvent.EntityInteractSpecific event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * FAIL reports the interaction as refused rather than handled.
     */
    private static void blockWorkerNoAction(PlayerInteractEvent.EntityInteract event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    private static void blockWorkerNoAction(PlayerInteractEvent.EntityInteractSpecific event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    /**
     * Items whose use on a hired worker must not be blocked by the no-trade rule.
     */
    private static boolean isWorkerControlItem(PlayerInteractEvent.EntityInteract event) {
        return event.getItemStack().getItem() instanceof FieldAssignmentContractItem
            || event.getItemStack().getItem() instanceof FieldReleaseOrderItem
            || event.getItemStack().getItem() instanceof StewardsToolItem
            || event.getItemStack().getItem() instanceof WorkerHungerDebuggerItem
            || event.getItemStack().getItem() instanceof WorkerLevelDebuggerItem;
    }

    private static boolean isWorkerControlItem(PlayerInteractEvent.EntityInteractSpecific event) {
        return event.getItemStack().getItem() instanceof FieldAssignmentContractItem
            || event.getItemStack().getItem() instanceof FieldReleaseOrderItem
            || event.getItemStack().getItem() instanceof StewardsToolItem
            || event.getItemStack().getItem() instanceof WorkerHungerDebuggerItem
            || event.getItemStack().getItem() instanceof WorkerLevelDebuggerItem;
    }
}
