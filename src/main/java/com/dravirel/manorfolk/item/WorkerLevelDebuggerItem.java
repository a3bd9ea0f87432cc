/*
 * Debug item that raises a hired villager's worker level by one step when used on it with the main
 * hand. It checks shepherd first, then lumberjack, then the vanilla farmer profession, and calls
 * the matching admin level-up method. The player then sees the new level, or a max-level message
 * when no increase happened. Client-side uses return success without acting, and unhired villagers
 * or villagers with none of these roles only get a message.
 */
package com.dravirel.manorfolk.item;

import com.dravirel.manorfolk.villager.LumberjackLevels;
import com.dravirel.manorfolk.villager.ShepherdLevels;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerLevelManager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class WorkerLevelDebuggerItem extends Item {
    public WorkerLevelDebuggerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // Off-hand uses and non-villager targets pass without effect.
        if (hand != InteractionHand.MAIN_HAND || !(target instanceof Villager villager)) {
            return InteractionResult.PASS;
        }
        if (player.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!WorkerEmploymentManager.isHired(villager)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.worker_not_hired"), true);
            return InteractionResult.SUCCESS;
        }

        // Both role flags are computed up front; if a villager counts as both, the shepherd branch
        // wins because it is checked first.
        boolean lumberjack = LumberjackLevels.isLumberjack(villager);
        boolean shepherd = ShepherdLevels.isShepherd(villager);
        if (shepherd) {
            // A false result means no level was gained, which is reported as the maximum level.
            boolean levelledUp = ShepherdLevels.adminLevelUp(villager);
            player.displayClientMessage(
                levelledUp
                    ? Component.translatable(
                        "message.manorfolk.worker_debug_level",
                        WorkerEmploymentManager.getWorkerName(villager),
                        ShepherdLevels.getLevel(villager)
                    )
                    : Component.translatable(
                        "message.manorfolk.worker_debug_level_max",
                        WorkerEmploymentManager.getWorkerName(villager)
                    ),
                true
            );
            return InteractionResult.SUCCESS;
        }

        // Villagers that are neither lumberjacks nor farmers cannot be levelled, so the player is
        // told a farmer is required.
        if (!lumberjack && villager.getVillagerData().getProfession() != VillagerProfession.FARMER) {
            player.displayClientMessage(Component.translatable("message.manorfolk.worker_debug_requires_farmer"), true);
            return InteractionResult.SUCCESS;
        }

        // The same lumberjack flag picks both the level-up call and the later level lookup, so the
        // message reads the level from the system that was just raised.
        boolean levelledUp = lumberjack
            ? LumberjackLevels.adminLevelUp(villager)
            : WorkerLevelManager.adminLevelUpFarmer(villager);
        player.displayClientMessage(
            levelledUp
                ? Component.translatable(
                    "message.manorfolk.worker_debug_level",
                    WorkerEmploymentManager.getWorkerName(villager),
                    lumberjack ? LumberjackLevels.getLevel(villager) : WorkerLevelManager.getFarmerLevel(villager)
                )
                : Component.translatable(
                    "message.manorfolk.worker_debug_level_max",
                    WorkerEmploymentManager.getWorkerName(villager)
                ),
            true
        );
        return InteractionResult.SUCCESS;
    }
}
