/*
 * A client-side flag, switched by setActive, makes a banner asking the player to pick a worker bed
 * draw over the HUD after each GUI render. While the flag is set, a sneaking main-hand right click
 * of any kind (empty air, item, block or entity) clears the flag and sends a cancel request to the
 * server. The item, block and entity handlers also cancel the click so it does nothing else.
 * Rendering clears the flag when no player or level exists, so the banner does not linger after
 * leaving a world.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.network.CancelBedAssignmentPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "manorfolk", value = Dist.CLIENT)
public final class BedAssignmentOverlay {
    /**
     * Shared by the render and input handlers; within this class only setActive can turn it on,
     * and it is cleared on a cancel click or when no world is loaded.
     */
    private static boolean active;

    private BedAssignmentOverlay() {
    }

    public static void setActive(boolean value) {
        active = value;
    }

    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        // Unlike the other handlers, the result is ignored here and the event is left as it is;
        // only the cancel request is sent.
        requestCancel(event);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (requestCancel(event)) {
            // Cancelling with SUCCESS keeps the sneak-click that ends the assignment from also
            // using the held item on its target.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (requestCancel(event)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (requestCancel(event)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (requestCancel(event)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        if (!active) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Clearing the flag here means the banner will not reappear by itself when a new world is
        // joined.
        if (minecraft.player == null || minecraft.level == null) {
            active = false;
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        Component instruction = Component.translatable("message.manorfolk.select_worker_bed");
        int textWidth = minecraft.font.width(instruction);
        int centerX = guiGraphics.guiWidth() / 2;
        // The banner sits 67 pixels above the bottom of the scaled GUI and pads the text by 8
        // pixels each side; text 100 wide at GUI width 480 gives centerX 240 and a band from 182
        // to 298. The fills below stack a dark outline, a gold border, an inner fill and a
        // one-pixel green stripe.
        int textY = guiGraphics.guiHeight() - 67;
        int left = centerX - textWidth / 2 - 8;
        int right = centerX + textWidth / 2 + 8;
        guiGraphics.fill(left - 1, textY - 1, right + 1, textY + 14, 0xCC000000);
        guiGraphics.fill(left, textY, right, textY + 13, ManorfolkUi.HERALDIC_GOLD_DARK);
        guiGraphics.fill(left + 1, textY + 1, right - 1, textY + 12, 0xE834251D);
        guiGraphics.fill(left + 2, textY + 2, right - 2, textY + 3, ManorfolkUi.HERALDIC_GREEN);
        ManorfolkUi.drawCenteredOutlinedString(guiGraphics, minecraft.font, instruction, centerX, textY + 3, ManorfolkUi.HERALDIC_GOLD_LIGHT);
    }

    private static boolean requestCancel(PlayerInteractEvent event) {
        // Only the client-side event is handled, only the main hand so a click reported for both
        // hands sends at most one request, and only while sneaking.
        if (!active || !event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND || !event.getEntity().isShiftKeyDown()) {
            return false;
        }

        // The flag is cleared before sending, so any further events from the same click find it
        // off and send nothing more.
        active = false;
        PacketDistributor.sendToServer(new CancelBedAssignmentPayload());
        return true;
    }
}
