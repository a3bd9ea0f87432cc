package com.dravirel.manorfolk.network;

import com.dravirel.manorfolk.client.SelectionHighlightOverlay;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client message delivering a list of positions to highlight (as packed long
 * {@link BlockPos}) plus the time the highlight expires. Clearing is done by sending an
 * empty list (with {@code expiresAt = 0}).
 */
public record SelectionHighlightPayload(List<BlockPos> positions, long expiresAt) implements CustomPacketPayload {

    public static final Type<SelectionHighlightPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("manorfolk", "selection_highlight"));

    public static final StreamCodec<ByteBuf, SelectionHighlightPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Wire layout: expiry long, int count, then one packed long per position. The
                // reader must match this order. For example, three positions take 8 + 4 + 24 = 36
                // bytes.
                buf.writeLong(p.expiresAt());
                List<BlockPos> list = p.positions();
                buf.writeInt(list.size());
                for (BlockPos pos : list) buf.writeLong(pos.asLong());
            },
            buf -> {
                long expires = buf.readLong();
                int n = buf.readInt();
                List<BlockPos> out = new ArrayList<>(n);
                // Each long is unpacked back into a BlockPos, mirroring asLong on the writer side.
                for (int i = 0; i < n; i++) out.add(BlockPos.of(buf.readLong()));
                return new SelectionHighlightPayload(out, expires);
            });

    /** Show the highlight to the given client until {@code expiresAt}. */
    public static void send(ServerPlayer player, Collection<BlockPos> positions, long expiresAt) {
        // List.copyOf takes a snapshot, so later changes to the caller's collection do not reach
        // the packet. It also rejects null elements.
        PacketDistributor.sendToPlayer(player, new SelectionHighlightPayload(
                List.copyOf(positions), expiresAt));
    }

    /** Cancel any active highlight on the client by sending an empty list that expires at 0. */
    public static void clear(ServerPlayer player) {
        // The overlay receives an empty list expiring at 0, which is how clearing is expressed.
        send(player, List.of(), 0L);
    }

    public static void handle(SelectionHighlightPayload payload, IPayloadContext context) {
        // Deferred to the client main thread, since the overlay is read during rendering.
        context.enqueueWork(() -> SelectionHighlightOverlay.set(payload.positions(), payload.expiresAt()));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
