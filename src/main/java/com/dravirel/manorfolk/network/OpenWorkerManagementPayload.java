/*
 * Handles a client's request to open a hired worker's inventory, given by entity id. On the main
 * thread the request is dropped unless the sender is a server player, the entity is a villager in
 * the sender's level within six blocks, the villager is hired and the main hand holds none of the
 * four worker-control items. A passing request may still be taken by a recruiting session;
 * otherwise the villager's trade offers are cleared and the inventory is opened.
 */
package com.dravirel.manorfolk.network;

import com.dravirel.manorfolk.command.ManorfolkCommands;
import com.dravirel.manorfolk.item.FieldAssignmentContractItem;
import com.dravirel.manorfolk.item.FieldReleaseOrderItem;
import com.dravirel.manorfolk.item.StewardsToolItem;
import com.dravirel.manorfolk.item.WorkerLevelDebuggerItem;
import com.dravirel.manorfolk.villager.RecruitmentManager;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-bound request to open a hired worker's inventory. */
public record OpenWorkerManagementPayload(int entityId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenWorkerManagementPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("manorfolk", "open_worker_management"));

    public static final StreamCodec<ByteBuf, OpenWorkerManagementPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenWorkerManagementPayload::entityId,
            OpenWorkerManagementPayload::new);

    // Six blocks, squared.
    private static final double MAX_INTERACTION_DISTANCE_SQR = 36.0;

    public static void handle(OpenWorkerManagementPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The conditions short-circuit in order, so distance is measured only once the entity
            // is known to be a villager; at exactly 36.0 squared the player is still in range.
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.serverLevel().getEntity(payload.entityId()) instanceof Villager villager)
                    || player.distanceToSqr(villager) > MAX_INTERACTION_DISTANCE_SQR
                    || !WorkerEmploymentManager.isHired(villager)
                    || isWorkerControlItem(player.getItemInHand(InteractionHand.MAIN_HAND))) {
                return;
            }
            // A recruiting session takes the click first (sneaking cancels it), as on the interaction path.
            if (player.isShiftKeyDown() ? RecruitmentManager.cancel(player)
                    : RecruitmentManager.handleVillager(player, villager)) return;
            WorkerEmploymentManager.clearTradingOffers(villager);
            ManorfolkCommands.openWorkerInventory(player, villager);
        });
    }

    /**
     * Matching is by instanceof, so subclasses of any of the four items also count as control
     * items and keep the inventory closed.
     */
    private static boolean isWorkerControlItem(ItemStack stack) {
        return stack.getItem() instanceof FieldAssignmentContractItem
                || stack.getItem() instanceof FieldReleaseOrderItem
                || stack.getItem() instanceof StewardsToolItem
                || stack.getItem() instanceof WorkerLevelDebuggerItem;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
