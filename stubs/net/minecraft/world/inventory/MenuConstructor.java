// Stand-in for the host class net.minecraft.world.inventory.MenuConstructor.
package net.minecraft.world.inventory;

@FunctionalInterface
public interface MenuConstructor {
    AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.world.entity.player.Player player);
}
