// Stand-in for the host class net.neoforged.neoforge.common.extensions.IMenuTypeExtension.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

/** MenuType's NeoForge side: menu types whose client menu reads the buffer the server wrote (ServerPlayer.openMenu). */
public interface IMenuTypeExtension<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
    static <T extends net.minecraft.world.inventory.AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory);
    }
}
