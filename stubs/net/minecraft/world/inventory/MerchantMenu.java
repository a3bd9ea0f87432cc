// Stand-in for the host class net.minecraft.world.inventory.MerchantMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A villager's trading menu; the stand-in keeps no trade slots. Closing it ends the trade. */
public class MerchantMenu extends AbstractContainerMenu {
    private final AbstractVillager trader;

    /** The client side (made from the menu type). */
    public MerchantMenu(int containerId, Inventory playerInventory) { this(containerId, playerInventory, null); }

    public MerchantMenu(int containerId, Inventory playerInventory, AbstractVillager trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return trader == null || trader.getTradingPlayer() == player && trader.isAlive(); }

    @Override public void removed(Player player) {
        super.removed(player);
        if (trader != null) trader.setTradingPlayer(null);
    }
}
