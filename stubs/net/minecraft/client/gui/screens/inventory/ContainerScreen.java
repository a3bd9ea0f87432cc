// Stand-in for the host class net.minecraft.client.gui.screens.inventory.ContainerScreen.
package net.minecraft.client.gui.screens.inventory;

public class ContainerScreen extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<net.minecraft.world.inventory.ChestMenu> {
}
