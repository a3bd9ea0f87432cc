/*
 * Carries no data: receiving it makes the server cancel the bed assignment the sending player has
 * running. The work is queued onto the main thread and reaches the manager only when the sender is
 * a server player.
 */
package com.dravirel.manorfolk.network;

import com.dravirel.manorfolk.villager.WorkerBedAssignmentManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client request to cancel the bed assignment flow server-side. */
public record CancelBedAssignmentPayload() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CancelBedAssignmentPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("manorfolk", "cancel_bed_assignment"));

    /**
     * The encoder writes nothing and the decoder reads nothing, so the packet body is empty and
     * all instances are equal.
     */
    public static final StreamCodec<ByteBuf, CancelBedAssignmentPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {},
            buf -> new CancelBedAssignmentPayload());

    public static void handle(CancelBedAssignmentPayload payload, IPayloadContext context) {
        // The player is read inside the queued task, so the check and the cancel both happen on
        // the main thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                WorkerBedAssignmentManager.cancel(serverPlayer);
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
