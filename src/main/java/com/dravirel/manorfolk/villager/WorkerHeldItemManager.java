/*
 * Keeps the action item in a worker's main hand for as long as a swing lasts and holds back other
 * item requests until the swing ends. swing stores a SwingDisplay per villager. tick must be
 * called every tick to re-equip the action item during the swing and equip the queued item
 * afterwards. cancel and forget drop the record.
 */
package com.dravirel.manorfolk.villager;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

/**
 * Holds a worker's action item in hand while it swings, then switches to the queued item once the
 * swing ends.
 */
public final class WorkerHeldItemManager {
    /**
     * Weak keys let a removed villager's entry disappear without an explicit forget.
     */
    private static final Map<Villager, SwingDisplay> SWINGS = new WeakHashMap<>();

    private WorkerHeldItemManager() {}

    public static void show(Villager worker, ItemStack item) {
        SwingDisplay display = SWINGS.get(worker);
        // During a swing, the request is only queued and the action item stays in hand. Later
        // requests replace earlier ones.
        if (display != null && worker.swinging) {
            display.nextItem = copy(item);
            equip(worker, display.actionItem);
        } else {
            // Outside a swing, any stale record is dropped so that tick cannot later override this
            // item.
            SWINGS.remove(worker);
            equip(worker, item);
        }
    }

    public static void swing(Villager worker, ItemStack actionItem) {
        WorkerWorkAttention.holdForSwing(worker);
        SwingDisplay display = new SwingDisplay(copy(actionItem));
        SWINGS.put(worker, display);
        equip(worker, display.actionItem);
        worker.swing(InteractionHand.MAIN_HAND);
    }

    public static void tick(Villager worker) {
        SwingDisplay display = SWINGS.get(worker);
        if (display == null) return;
        // A dead, sleeping, unhired or releasing worker has its swing cancelled and its hand
        // emptied.
        if (!worker.isAlive() || worker.isSleeping()
                || !WorkerEmploymentManager.isHired(worker) || WorkerReleaseManager.isPending(worker)) {
            cancel(worker);
        } else if (worker.swinging) {
            equip(worker, display.actionItem);
        } else {
            SWINGS.remove(worker);
            equip(worker, display.nextItem);
        }
    }

    public static void cancel(Villager worker) {
        WorkerChopping.cancel(worker);
        WorkerWorkAttention.cancel(worker);
        SWINGS.remove(worker);
        equip(worker, ItemStack.EMPTY);
    }

    /**
     * Like cancel, but the held item is left in place.
     */
    public static void forget(Villager worker) {
        WorkerChopping.cancel(worker);
        WorkerWorkAttention.cancel(worker);
        SWINGS.remove(worker);
    }

    private static ItemStack copy(ItemStack item) {
        // Single-item copies keep the map and the equipment slot from sharing a stack with the
        // caller.
        return item.isEmpty() ? ItemStack.EMPTY : item.copyWithCount(1);
    }

    private static void equip(Villager worker, ItemStack item) {
        worker.setItemSlot(EquipmentSlot.MAINHAND, copy(item));
    }

    private static final class SwingDisplay {
        final ItemStack actionItem;
        ItemStack nextItem = ItemStack.EMPTY;

        SwingDisplay(ItemStack actionItem) { this.actionItem = actionItem; }
    }
}
