package com.dravirel.manorfolk.network;

import com.dravirel.manorfolk.field.EstateReport;
import com.dravirel.manorfolk.menu.StewardOverviewMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client sync of the estate report to an open steward overview menu.
 *
 * <p>The container id guards against stale updates — a late report must not overwrite the
 * state of a different menu the player has since opened.
 */
public record StewardReportPayload(int containerId, EstateReport report) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<StewardReportPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("manorfolk", "steward_report"));

    /**
     * Uses RegistryFriendlyByteBuf because the report reads and writes through it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StewardReportPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The container id precedes the report, and the reader relies on that order.
                buf.writeVarInt(p.containerId());
                p.report().write(buf);
            },
            buf -> new StewardReportPayload(buf.readVarInt(), EstateReport.read(buf)));

    /**
     * Applies the report to the client's open steward overview menu when the menu's container id
     * still matches.
     */
    public static void handle(StewardReportPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Dropped silently if the player has closed the menu or opened a different one since
            // the report was sent.
            if (context.player().containerMenu instanceof StewardOverviewMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.updateReport(payload.report());
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
