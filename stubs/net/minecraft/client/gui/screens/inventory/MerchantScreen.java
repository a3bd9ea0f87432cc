// Stand-in for the host class net.minecraft.client.gui.screens.inventory.MerchantScreen.
package net.minecraft.client.gui.screens.inventory;

public class MerchantScreen extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<net.minecraft.world.inventory.MerchantMenu> {
}
