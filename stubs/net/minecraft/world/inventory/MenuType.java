// Stand-in for the host class net.minecraft.world.inventory.MenuType.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.IContainerFactory;

/** Makes the client-side menu of a type (from the buffer the server wrote when it opened the menu). */
public class MenuType<T extends AbstractContainerMenu> implements IMenuTypeExtension<T> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>((IContainerFactory<ChestMenu>) (id, inv, buf) -> ChestMenu.threeRows(id, inv));
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>((IContainerFactory<ChestMenu>) (id, inv, buf) -> ChestMenu.sixRows(id, inv));
    public static final MenuType<MerchantMenu> MERCHANT = new MenuType<>((IContainerFactory<MerchantMenu>) (id, inv, buf) -> new MerchantMenu(id, inv));

    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) { this.factory = factory; }

    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) { return factory.create(containerId, inventory, data); }
}
