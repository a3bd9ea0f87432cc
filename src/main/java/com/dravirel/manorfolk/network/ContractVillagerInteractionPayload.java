/*
 * Lets a client ask the server to apply the contract or release order in the player's main hand to
 * a villager given by entity id. The server resolves the id in the sender's own level, then
 * requires the villager to pass the estate worker check and to be within six blocks before looking
 * at the held item. If any check fails, or the item is neither type, nothing happens.
 */
package com.dravirel.manorfolk.network;

import com.dravirel.manorfolk.item.FieldAssignmentContractItem;
import com.dravirel.manorfolk.item.FieldReleaseOrderItem;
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

/** Server-bound request to apply the held contract or release order to a villager. */
public record ContractVillagerInteractionPayload(int entityId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ContractVillagerInteractionPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("manorfolk", "contract_villager_interaction"));

    /**
     * The entity id travels as a variable-length int, so small ids take fewer bytes.
     */
    public static final StreamCodec<ByteBuf, ContractVillagerInteractionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ContractVillagerInteractionPayload::entityId,
            ContractVillagerInteractionPayload::new);

    // Six blocks, squared.
    private static final double MAX_INTERACTION_DISTANCE_SQR = 36.0;

    public static void handle(ContractVillagerInteractionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Because the id is resolved in the sender's serverLevel, a villager in another
            // dimension is not found. The distance test is written as not-greater-than, so a
            // villager exactly six blocks away (squared distance 36.0) still passes.
            if (context.player() instanceof ServerPlayer player
                    && player.serverLevel().getEntity(payload.entityId()) instanceof Villager villager
                    && WorkerEmploymentManager.canBeEstateWorker(villager)
                    && !(player.distanceToSqr(villager) > MAX_INTERACTION_DISTANCE_SQR)) {
                ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
                if (stack.getItem() instanceof FieldAssignmentContractItem) {
                    FieldAssignmentContractItem.handleVillagerAssignment(player, villager);
                } else if (stack.getItem() instanceof FieldReleaseOrderItem) {
                    FieldReleaseOrderItem.handleVillagerRelease(player, villager);
                }
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
