/*
 * Catches the use key when the crosshair is on a hired estate worker and, instead of the normal
 * villager interaction, asks the server to open worker management for that entity. It acts only on
 * a main-hand press with no screen open. Holding one of the worker-control items lets the press
 * through unchanged. The packet carries the entity's network id.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.item.FieldAssignmentContractItem;
import com.dravirel.manorfolk.item.FieldReleaseOrderItem;
import com.dravirel.manorfolk.item.StewardsToolItem;
import com.dravirel.manorfolk.item.WorkerHungerDebuggerItem;
import com.dravirel.manorfolk.item.WorkerLevelDebuggerItem;
import com.dravirel.manorfolk.network.OpenWorkerManagementPayload;
import com.dravirel.manorfolk.registry.ManorfolkAttachments;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "manorfolk", value = Dist.CLIENT)
public final class WorkerManagementInteractionClient {
    private WorkerManagementInteractionClient() {
    }

    @SubscribeEvent
    public static void onUseItem(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Off-hand presses, presses with a screen open and a missing player all fall through to
        // normal handling.
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND || minecraft.player == null || minecraft.screen != null) return;
        // All four checks must pass; a missing WORKER_HIRED attachment reads as null and counts as
        // not hired.
        if (minecraft.hitResult instanceof EntityHitResult hit
                && hit.getEntity() instanceof Villager worker
                && WorkerEmploymentManager.canBeEstateWorker(worker)
                && Boolean.TRUE.equals(worker.getExistingDataOrNull(ManorfolkAttachments.WORKER_HIRED.get()))) {
            ItemStack heldItem = minecraft.player.getItemInHand(InteractionHand.MAIN_HAND);
            // Worker control items keep their own use behaviour
            if (isWorkerControlItem(heldItem)) return;
            // Cancelling stops the vanilla interaction for this press, and turning off the swing
            // keeps the hand from animating.
            event.setCanceled(true);
            event.setSwingHand(false);
            PacketDistributor.sendToServer(new OpenWorkerManagementPayload(worker.getId()));
        }
    }

    /**
     * True for any of the five item classes, whose own use handling must reach the villager.
     */
    private static boolean isWorkerControlItem(ItemStack stack) {
        return stack.getItem() instanceof FieldAssignmentContractItem
                || stack.getItem() instanceof FieldReleaseOrderItem
                || stack.getItem() instanceof StewardsToolItem
                || stack.getItem() instanceof WorkerHungerDebuggerItem
                || stack.getItem() instanceof WorkerLevelDebuggerItem;
    }
}
