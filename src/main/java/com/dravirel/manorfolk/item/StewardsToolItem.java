package com.dravirel.manorfolk.item;

import com.dravirel.manorfolk.field.EstateReport;
import com.dravirel.manorfolk.field.FarmRegistry;
import com.dravirel.manorfolk.menu.StewardOverviewMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Opens the steward overview of every farm, worker and station the player manages. Its use on
 * workers is handled elsewhere (it is a worker control item), so only a use in the air or on a
 * block that does not take the click reaches here.
 */
public class StewardsToolItem extends Item {
    public StewardsToolItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            // The client menu is built from the same report, so the screen opens filled; the menu
            // then keeps it fresh.
            EstateReport report = FarmRegistry.createReport(serverPlayer.getServer(), serverPlayer.getUUID());
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, menuPlayer) -> new StewardOverviewMenu(containerId, menuPlayer, report),
                    Component.translatable("screen.manorfolk.steward_overview")
            ), buf -> StewardOverviewMenu.writeReport(buf, report));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
