/*
 * Client-to-server request naming a worker by UUID so the server starts a bed assignment for the
 * sending player. The UUID uses the vanilla UUID codec, and handling is queued onto the main
 * thread, where only a server player is passed to the manager; any other player type is ignored.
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
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BeginBedAssignmentPayload(UUID workerId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BeginBedAssignmentPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("manorfolk", "begin_bed_assignment"));

    /**
     * composite pairs the single accessor with the canonical constructor, so a new record field
     * needs a matching codec and accessor pair here.
     */
    public static final StreamCodec<ByteBuf, BeginBedAssignmentPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, BeginBedAssignmentPayload::workerId,
            BeginBedAssignmentPayload::new);

    public static void handle(BeginBedAssignmentPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                WorkerBedAssignmentManager.begin(serverPlayer, payload.workerId());
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
