/*
 * Debug item that drains a hired villager's hunger to zero when used on it with the main hand,
 * then reports the drain to the player using the worker's name.
 */
package com.dravirel.manorfolk.item;

import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerHungerManager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class WorkerHungerDebuggerItem extends Item {
    public WorkerHungerDebuggerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // Off-hand uses and non-villager targets pass, so each click acts once and other handlers
        // can still run.
        if (hand != InteractionHand.MAIN_HAND || !(target instanceof Villager villager)) {
            return InteractionResult.PASS;
        }
        // The client reports success without acting; the hunger value is changed only on the
        // server side.
        if (player.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Villagers that are not hired get only a message, and their hunger is left unchanged.
        if (!WorkerEmploymentManager.isHired(villager)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.worker_not_hired"), true);
            return InteractionResult.SUCCESS;
        }

        // Hunger is set straight to 0 rather than lowered step by step, so one click fully drains
        // it.
        WorkerHungerManager.setHunger(villager, 0);
        player.displayClientMessage(
            Component.translatable(
                "message.manorfolk.worker_debug_hunger_drained",
                WorkerEmploymentManager.getWorkerName(villager)
            ),
            true
        );
        return InteractionResult.SUCCESS;
    }
}
