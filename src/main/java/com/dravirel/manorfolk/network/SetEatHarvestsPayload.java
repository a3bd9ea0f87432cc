/*
 * Carries a worker UUID and a flag from client to server to set whether that farmer may eat crops
 * it harvested. On the main thread the server first checks through the farm registry that the
 * sender manages the worker, then searches every server level for an entity with that UUID. Only a
 * villager whose profession is farmer gets the flag set; if no level holds one, the request does
 * nothing.
 */
package com.dravirel.manorfolk.network;

import com.dravirel.manorfolk.field.FarmRegistry;
import com.dravirel.manorfolk.villager.WorkerHungerManager;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Steward toggle: whether a farmer worker may eat their own harvested crops.
 * Server applies the toggle after confirming the player manages that worker.
 */
public record SetEatHarvestsPayload(UUID workerId, boolean allowed) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SetEatHarvestsPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("manorfolk", "set_eat_harvests"));

    /**
     * Encoder and decoder use the same order, UUID then boolean; changing one side alone would
     * misread the flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetEatHarvestsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.workerId());
                buf.writeBoolean(p.allowed());
            },
            buf -> new SetEatHarvestsPayload(buf.readUUID(), buf.readBoolean()));

    public static void handle(SetEatHarvestsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && FarmRegistry.isWorkerManagedBy(player.getServer(), player.getUUID(), payload.workerId())) {
                // The worker may be in any level, so search them all.
                for (ServerLevel level : player.getServer().getAllLevels()) {
                    // The loop stops at the first match; an entity with that UUID that is not a
                    // farmer villager is skipped and the search moves on to the next level.
                    if (level.getEntity(payload.workerId()) instanceof Villager worker
                            && worker.getVillagerData().getProfession() == VillagerProfession.FARMER) {
                        WorkerHungerManager.setMayEatHarvestedCrops(worker, payload.allowed());
                        break;
                    }
                }
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
