/*
 * Sends a worker's UUID from client to server; on arrival it asks WorkerBedAssignmentManager to
 * clear that worker's bed for the sending player.
 */
package com.dravirel.manorfolk.network;

import com.dravirel.manorfolk.villager.WorkerBedAssignmentManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UnassignBedPayload(UUID workerId) implements CustomPacketPayload {
    public static final Type<UnassignBedPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("manorfolk", "unassign_bed"));
    /**
     * The only data on the wire is the UUID, which UUIDUtil's codec writes as two longs.
     */
    public static final StreamCodec<ByteBuf, UnassignBedPayload> STREAM_CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, UnassignBedPayload::workerId, UnassignBedPayload::new);

    public static void handle(UnassignBedPayload payload, IPayloadContext context) {
        // Handling is queued onto the main thread because packets arrive on a network thread; the
        // ServerPlayer check drops the packet on the client or when no player is attached.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                WorkerBedAssignmentManager.unassign(player, payload.workerId());
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
