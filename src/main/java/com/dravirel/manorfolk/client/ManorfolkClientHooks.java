/*
 * Opens the field flag or worker inventory screen in place of whatever screen is showing. The
 * Villager overload hands its UUID, entity id and display name to the second overload, so callers
 * that only have those values open the same screen.
 */
package com.dravirel.manorfolk.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

/**
 * Client-only entry points that open the mod's screens.
 */
public final class ManorfolkClientHooks {

    private ManorfolkClientHooks() {}

    public static void openFieldScreen(BlockPos flagPos) {
        Minecraft.getInstance().setScreen(new FieldFlagScreen(flagPos));
    }

    public static void openWorkerScreen(Villager worker) {
        openWorkerScreen(worker.getUUID(), worker.getId(), worker.getDisplayName());
    }

    /**
     * Both the UUID and the numeric entity id are handed to the screen, so it has both ways to
     * refer to the worker.
     */
    public static void openWorkerScreen(UUID villagerUuid, int villagerEntityId, Component name) {
        Minecraft.getInstance().setScreen(new WorkerInventoryScreen(villagerUuid, villagerEntityId, name));
    }

}
