// Stand-in for the host class net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * The example host's one player (integrated single player: the client uses this same object).
 * openMenu builds the server menu, then the client menu from the MenuType factory reading the
 * buffer the server wrote, and opens the screen registered for the type; the server menu's slot
 * and data changes are copied to the client menu whenever it broadcasts them (each player tick).
 */
public class ServerPlayer extends Player {
    private int containerCounter;
    private AbstractContainerMenu clientMenu;
    private boolean closing;

    public ServerPlayer(ServerLevel level, String name) { super(level, name); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public MinecraftServer getServer() { return serverLevel().getServer(); }
    public AbstractContainerMenu getClientMenu() { return clientMenu; }

    @Override public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu && containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(buf);
        MenuType<?> type = menu.getType();
        containerMenu = menu;
        clientMenu = type.create(containerCounter, getInventory(), buf);
        menu.setSynchronizer(new ClientCopy());
        MenuScreens.open(type, clientMenu, getInventory(), provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (closing) return;
        closing = true;
        try {
            super.closeContainer();
            clientMenu = null;
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.screen instanceof AbstractContainerScreen<?>) mc.setScreen(null);
        } finally {
            closing = false;
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Only an open non-inventory menu is checked and broadcast; Minecraft broadcasts the
        // current menu every tick, the inventory menu too.
        if (containerMenu != null && containerMenu != inventoryMenu) {
            if (!containerMenu.stillValid(this)) closeContainer();
            else containerMenu.broadcastChanges();
        }
    }

    /** Hands the server menu's changes to the client menu (what the network would carry). */
    private final class ClientCopy implements ContainerSynchronizer {
        private AbstractContainerMenu target(AbstractContainerMenu server) { return server == containerMenu ? clientMenu : null; }
        @Override public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
            AbstractContainerMenu client = target(menu);
            if (client == null) return;
            for (int i = 0; i < items.size() && i < client.slots.size(); i++) client.getSlot(i).set(items.get(i).copy());
            for (int i = 0; i < data.length; i++) client.setData(i, data[i]);
        }
        @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu client = target(menu);
            if (client != null && slot < client.slots.size()) client.getSlot(slot).set(stack.copy());
        }
        @Override public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            AbstractContainerMenu client = target(menu);
            if (client != null) client.setData(id, value);
        }
    }
}
