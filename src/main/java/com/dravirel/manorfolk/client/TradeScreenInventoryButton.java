/*
 * Adds a chest button to the villager trade screen on the client, but only for villagers recorded
 * as assigned workers. Main-hand right-clicks on a plain villager store its entity id and a
 * nanoTime stamp in shared static state. When a merchant screen finishes initialising, that record
 * is read and then cleared. The button is added only if the click was at most two seconds earlier
 * and the villager is alive, in the player's level, within eight blocks and assigned. Pressing it
 * closes the trade screen and sends a chat command carrying the villager's entity id.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.field.AssignedWorkerManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "manorfolk", value = Dist.CLIENT)
public final class TradeScreenInventoryButton {
    /**
     * Two seconds, expressed in nanoseconds.
     */
    private static final long INTERACTION_TIMEOUT_NANOS = 2_000_000_000L;

    // Villager last right-clicked on the client, used to match the trade screen that opens next
    private static int pendingVillagerId = -1;
    /**
     * Only compared as a difference against System.nanoTime, never as a wall-clock time.
     */
    private static long pendingInteractionNanos;

    private TradeScreenInventoryButton() {
    }

    @SubscribeEvent
    public static void rememberVillager(PlayerInteractEvent.EntityInteract event) {
        // The pending record lives on the client only, so server-side copies of the event are
        // skipped.
        if (!event.getLevel().isClientSide()) return;
        remember(event.getTarget(), event.getHand());
    }

    @SubscribeEvent
    public static void rememberVillagerSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!event.getLevel().isClientSide()) return;
        remember(event.getTarget(), event.getHand());
    }

    @SubscribeEvent
    public static void addInventoryButton(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof MerchantScreen screen)) return;

        Minecraft minecraft = Minecraft.getInstance();
        Entity pending = minecraft.level != null && pendingVillagerId >= 0
                ? minecraft.level.getEntity(pendingVillagerId)
                : null;
        boolean interactionIsFresh = System.nanoTime() - pendingInteractionNanos <= INTERACTION_TIMEOUT_NANOS;
        // Cleared before any check, so one click can decorate at most one trade screen, even when
        // the checks below reject it.
        clearPendingInteraction();

        if (minecraft.player == null
                || !interactionIsFresh
                || !(pending instanceof Villager villager)
                || villager.getType() != EntityType.VILLAGER
                || !villager.isAlive()
                || villager.level() != minecraft.player.level()
                || minecraft.player.distanceToSqr(villager) > 64.0D
                || !AssignedWorkerManager.isAssigned(villager.getUUID())) {
            return;
        }

        int x = screen.width / 2 + 104;
        int y = screen.height / 2 - 82;
        event.addListener(new ChestIconButton(x, y, button -> {
            if (minecraft.player == null || minecraft.player.connection == null) return;

            minecraft.player.closeContainer();
            minecraft.player.connection.sendCommand("manorfolk_worker_inventory " + villager.getId());
        }));
    }

    private static void remember(Entity target, InteractionHand hand) {
        // Cleared first, so an off-hand or non-villager click also discards an earlier recorded
        // villager.
        clearPendingInteraction();
        if (hand == InteractionHand.MAIN_HAND && target instanceof Villager villager && villager.getType() == EntityType.VILLAGER) {
            pendingVillagerId = villager.getId();
            pendingInteractionNanos = System.nanoTime();
        }
    }

    private static void clearPendingInteraction() {
        pendingVillagerId = -1;
        pendingInteractionNanos = 0L;
    }
}
