/*
 * Carries one boolean from server to client and hands it to the bed assignment overlay. The codec
 * writes and reads exactly that boolean, and handle defers the overlay update to the client's main
 * thread through enqueueWork instead of changing it on the network thread.
 */
package com.dravirel.manorfolk.network;

import com.dravirel.manorfolk.client.BedAssignmentOverlay;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client message toggling the active state of the bed assignment overlay.
 */
public record BedAssignmentStatePayload(boolean active) implements CustomPacketPayload {

    /**
     * The manorfolk id must match the one the payload is registered under on both sides for
     * routing to work.
     */
    public static final CustomPacketPayload.Type<BedAssignmentStatePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("manorfolk", "bed_assignment_state"));

    public static final StreamCodec<ByteBuf, BedAssignmentStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBoolean(payload.active()),
            buf -> new BedAssignmentStatePayload(buf.readBoolean()));

    public static void handle(BedAssignmentStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> BedAssignmentOverlay.setActive(payload.active()));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
