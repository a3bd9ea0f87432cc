/*
 * Swaps in the styled worker screen once, using a one-shot flag. Calling
 * `expectWorkerInventoryScreen` arms it; the next opening container screen whose menu is a
 * `ChestMenu` is then replaced by `WorkerChestInventoryScreen`, reusing its menu and title. The
 * flag stays set if a different screen opens first or there is no local player.
 */
package com.dravirel.manorfolk.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "manorfolk", value = Dist.CLIENT)
public final class WorkerInventoryOverlay {
    private static boolean expectWorkerInventoryScreen;

    private WorkerInventoryOverlay() {
    }

    public static void expectWorkerInventoryScreen() {
        expectWorkerInventoryScreen = true;
    }

    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        if (!expectWorkerInventoryScreen
                || event.getNewScreen() instanceof WorkerChestInventoryScreen) {
            return;
        }
        if (event.getNewScreen() instanceof ContainerScreen screen
                && screen.getMenu() instanceof ChestMenu chestMenu) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) {
                expectWorkerInventoryScreen = false;
                event.setNewScreen(new WorkerChestInventoryScreen(chestMenu, minecraft.player.getInventory(),
                        screen.getTitle()));
            }
        }
    }
}
