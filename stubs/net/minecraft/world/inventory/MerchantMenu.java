// Stand-in for the host class net.minecraft.world.inventory.MerchantMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A villager's trading menu; the stand-in keeps no trade slots. */
public class MerchantMenu extends AbstractContainerMenu {
    public MerchantMenu(int containerId, Inventory playerInventory) { super(null, containerId); }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }
}
