/*
 * Registers a command for permission level 2 that spawns a villager with the Lumberjack profession
 * two blocks ahead of the player. The villager faces the player, holds an iron axe and has AI
 * disabled. It is also made persistent, tagged and named. The command returns 1 on success, and 0
 * when the spot is blocked or the level rejects the entity.
 */
package com.dravirel.manorfolk.command;

import com.dravirel.manorfolk.registry.ManorfolkProfessions;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator command that places an AI-less Lumberjack in front of the player so
 * its workwear can be inspected in game.
 */
public final class LumberjackPreviewCommand {
    private LumberjackPreviewCommand() {}

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("manorfolk_preview_lumberjack")
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    ServerLevel level = player.serverLevel();
                    // getDirection gives the nearest horizontal facing, whose X and Z steps are
                    // each -1, 0 or 1. Facing south, for example, moves the spot 2 blocks along
                    // +Z.
                    Vec3 spot = player.position().add(player.getDirection().getStepX() * 2.0,
                            0.0, player.getDirection().getStepZ() * 2.0);
                    Villager preview = new Villager(EntityType.VILLAGER, level);
                    preview.setPos(spot);
                    // Adding 180 degrees turns the preview back toward the player. The head yaw is
                    // copied so the head does not start turned away from the body.
                    preview.setYRot(player.getYRot() + 180.0F);
                    preview.setYHeadRot(preview.getYRot());
                    // The collision test runs before the entity is configured or added, so a
                    // blocked spot leaves nothing in the world.
                    if (!level.noCollision(preview)) {
                        context.getSource().sendFailure(Component.literal(
                                "Leave two clear blocks ahead for the outfit preview."));
                        return 0;
                    }
                    preview.setVillagerData(preview.getVillagerData()
                            .setProfession(ManorfolkProfessions.LUMBERJACK.get()));
                    // A villager with zero experience can have its profession reset by vanilla
                    // logic; 1 XP keeps the Lumberjack profession in place.
                    preview.setVillagerXp(1);
                    preview.setNoAi(true);
                    preview.setPersistenceRequired();
                    preview.addTag("manorfolk_outfit_preview");
                    preview.setCustomName(Component.literal("Lumberjack Outfit Preview"));
                    preview.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
                    // A drop chance of zero keeps the preview's axe from being dropped as loot.
                    preview.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
                    // If the level refuses the entity, the command fails without a message.
                    if (!level.addFreshEntity(preview)) return 0;
                    // The false flag keeps the success message from being broadcast to other
                    // operators.
                    context.getSource().sendSuccess(() -> Component.literal(
                            "Outfit preview placed. Lumberjack work behavior is not implemented yet."), false);
                    return 1;
                }));
    }
}
