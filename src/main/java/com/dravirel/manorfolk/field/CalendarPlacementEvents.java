package com.dravirel.manorfolk.field;

import com.dravirel.manorfolk.block.WallCalendarBlock;
import com.dravirel.manorfolk.block.entity.WallCalendarBlockEntity;
import com.dravirel.manorfolk.registry.ManorfolkBlocks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The Serene Seasons calendar hangs on walls as a wall calendar block, which field flags count as
 * a nearby calendar for seasonal plans. Without Serene Seasons no item is a calendar and nothing
 * here acts.
 */
public final class CalendarPlacementEvents {
    private CalendarPlacementEvents() {
    }

    /**
     * A click on the side of a sturdy block, with room in front, hangs one calendar there. Runs
     * last, so other listeners get the click first; the event comes before the clicked block's own
     * use, which a hung calendar cancels.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        Direction face = event.getFace();
        if (!SeasonCompatibility.isCalendarItem(stack) || face == null || !face.getAxis().isHorizontal()) {
            return;
        }
        Level level = event.getLevel();
        BlockPos wall = event.getPos();
        BlockPos target = wall.relative(face);
        if (!level.getBlockState(wall).isFaceSturdy(level, wall, face) || !level.getBlockState(target).canBeReplaced()) {
            return;
        }
        if (!level.isClientSide) {
            level.setBlock(target, ManorfolkBlocks.WALL_CALENDAR.get().defaultBlockState()
                    .setValue(WallCalendarBlock.FACING, face), Block.UPDATE_ALL);
            if (level.getBlockEntity(target) instanceof WallCalendarBlockEntity calendar) {
                calendar.setCalendar(stack);
            }
            // Creative players keep their calendar.
            stack.consume(1, event.getEntity());
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    }

    /**
     * Using a calendar in the air reads out the date. Runs first, ahead of the calendar's own use.
     */
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!SeasonCompatibility.isCalendarItem(event.getItemStack())) {
            return;
        }
        Player player = event.getEntity();
        if (!event.getLevel().isClientSide) {
            player.displayClientMessage(SeasonCompatibility.calendarReadout(event.getLevel()), true);
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
    }

    /** The calendar's tooltip shows today's date and how to hang it. */
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (!SeasonCompatibility.isCalendarItem(event.getItemStack())) {
            return;
        }
        Player player = event.getEntity();
        if (player != null) {
            event.getToolTip().add(Component.empty().append(SeasonCompatibility.calendarReadout(player.level()))
                    .withStyle(ChatFormatting.GRAY));
        }
        event.getToolTip().add(Component.translatable("tooltip.manorfolk.calendar_hang").withStyle(ChatFormatting.GRAY));
    }
}
