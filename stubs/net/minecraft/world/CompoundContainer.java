// Stand-in for the host class net.minecraft.world.CompoundContainer.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Two containers seen as one (a double chest): the first one's slots, then the second's. */
public class CompoundContainer implements Container {
    private final Container container1, container2;

    public CompoundContainer(Container container1, Container container2) { this.container1 = container1; this.container2 = container2; }
    private Container at(int slot) { return slot < container1.getContainerSize() ? container1 : container2; }
    private int local(int slot) { return slot < container1.getContainerSize() ? slot : slot - container1.getContainerSize(); }
    @Override public int getContainerSize() { return container1.getContainerSize() + container2.getContainerSize(); }
    @Override public boolean isEmpty() { return container1.isEmpty() && container2.isEmpty(); }
    @Override public ItemStack getItem(int slot) { return at(slot).getItem(local(slot)); }
    @Override public ItemStack removeItem(int slot, int amount) { return at(slot).removeItem(local(slot), amount); }
    @Override public ItemStack removeItemNoUpdate(int slot) { return at(slot).removeItemNoUpdate(local(slot)); }
    @Override public void setItem(int slot, ItemStack stack) { at(slot).setItem(local(slot), stack); }
    @Override public int getMaxStackSize() { return container1.getMaxStackSize(); }
    @Override public void setChanged() { container1.setChanged(); container2.setChanged(); }
    @Override public boolean stillValid(Player player) { return container1.stillValid(player) && container2.stillValid(player); }
    @Override public void startOpen(Player player) { container1.startOpen(player); container2.startOpen(player); }
    @Override public void stopOpen(Player player) { container1.stopOpen(player); container2.stopOpen(player); }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return at(slot).canPlaceItem(local(slot), stack); }
    @Override public void clearContent() { container1.clearContent(); container2.clearContent(); }
}
