/*
 * On the client, stops goblin trader merchant screens from opening unless the player has just
 * right-clicked a goblin trader entity. The mouse handler opens a 1.5 second window when a press
 * lands on an entity whose class is in the goblin trader entity package; the screen handler
 * cancels any goblin merchant screen outside that window and closes the container. The two
 * handlers share only the allowScreenOpenUntil timestamp.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.Manorfolk;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "manorfolk", value = Dist.CLIENT)
public final class GoblinTraderScreenCompatibility {
    /**
     * Classes are matched by name, so no compile-time link to those classes is needed.
     */
    private static final String GOBLIN_ENTITY_PACKAGE = "com.mrcrayfish.goblintraders.entity.";
    private static final String GOBLIN_MERCHANT_MENU =
        "com.mrcrayfish.goblintraders.inventory.GoblinMerchantMenu";
    /**
     * Wall-clock milliseconds; it starts at zero, so no window is open until the first matching
     * click.
     */
    private static long allowScreenOpenUntil;

    private GoblinTraderScreenCompatibility() {
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Button 1 with action 1 is a right-button press; Pre fires before the game handles the
        // click, so the window is set before any screen that click leads to.
        if (event.getButton() == 1
            && event.getAction() == 1
            && isLookingAtGoblinTrader()) {
            // Example: a click at time t lets merchant screens through up to t + 1500 ms,
            // inclusive.
            allowScreenOpenUntil = System.currentTimeMillis() + 1_500L;
        }
    }

    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        // The class name must match exactly, so only that menu class is affected and other
        // merchant screens pass.
        if (!(event.getNewScreen() instanceof MerchantScreen screen)
            || !(screen.getMenu() instanceof MerchantMenu menu)
            || !GOBLIN_MERCHANT_MENU.equals(menu.getClass().getName())
        ) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        // Inside the window the screen opens normally.
        if (System.currentTimeMillis() <= allowScreenOpenUntil) return;

        Manorfolk.LOGGER.info("Blocked automatic Goblin Trader merchant screen from opening.");
        // Cancelling only stops the screen, so the container is closed as well to end the menu
        // that came with it.
        minecraft.player.closeContainer();
        event.setCanceled(true);
    }

    private static boolean isGoblinTrader(String className) {
        return className.startsWith(GOBLIN_ENTITY_PACKAGE);
    }

    private static boolean isLookingAtGoblinTrader() {
        Minecraft minecraft = Minecraft.getInstance();
        // Requires that no screen is open, so clicks inside a GUI never open the window.
        return minecraft.player != null
            && minecraft.screen == null
            && minecraft.hitResult instanceof EntityHitResult hitResult
            && isGoblinTrader(hitResult.getEntity().getClass().getName());
    }
}
