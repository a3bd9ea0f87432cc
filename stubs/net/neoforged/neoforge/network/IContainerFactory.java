// Stand-in for the host class net.neoforged.neoforge.network.IContainerFactory.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/** Builds a client-side menu from the extra data the server wrote when it opened the menu. */
@FunctionalInterface
public interface IContainerFactory<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
    T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data);
}
