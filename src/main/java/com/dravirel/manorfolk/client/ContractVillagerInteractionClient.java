/*
 * Intercepts the use key on the client when the main hand holds a field assignment contract or
 * release order and the crosshair rests on a villager that WorkerEmploymentManager accepts as an
 * estate worker. The vanilla interaction is cancelled, the arm still swings, and the server is
 * sent a payload carrying only the villager's entity id.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.item.FieldAssignmentContractItem;
import com.dravirel.manorfolk.item.FieldReleaseOrderItem;
import com.dravirel.manorfolk.network.ContractVillagerInteractionPayload;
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
public final class ContractVillagerInteractionClient {
    private ContractVillagerInteractionClient() {
    }

    @SubscribeEvent
    public static void onUseItem(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        // The target comes from the crosshair hit result; an open screen means the key is not
        // aimed at the world, and only the main hand is considered.
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND || minecraft.player == null
                || minecraft.screen != null || !(minecraft.hitResult instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof Villager villager)
                || !WorkerEmploymentManager.canBeEstateWorker(villager)) {
            return;
        }

        ItemStack held = minecraft.player.getItemInHand(InteractionHand.MAIN_HAND);
        // Any other held item falls through to vanilla handling, which for a villager normally
        // opens trading.
        if (!(held.getItem() instanceof FieldAssignmentContractItem)
                && !(held.getItem() instanceof FieldReleaseOrderItem)) {
            return;
        }

        // Cancelling keeps the vanilla entity interaction from running, so the contract use does
        // not also open the villager's trades; setSwingHand keeps the arm animation as feedback.
        event.setCanceled(true);
        event.setSwingHand(true);
        PacketDistributor.sendToServer(new ContractVillagerInteractionPayload(villager.getId()));
    }
}
