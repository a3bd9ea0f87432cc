// Stand-in for the host class net.minecraft.world.entity.player.Inventory.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The player's slots: 0-8 hotbar and 9-35 main, then 36-39 armour, then 40 off hand. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }


    private int slotWithRoom(ItemStack stack) {
        if (hasRoom(getSelected(), stack)) return selected;
        if (hasRoom(offhand.get(0), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRoom(items.get(i), stack)) return i;
        return -1;
    }

    private boolean hasRoom(ItemStack here, ItemStack stack) {
        return !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.isStackable() && here.getCount() < getMaxStackSize(here);
    }

    /** Puts as much of the stack as fits (into matching stacks, then free slots); the stack shrinks by what went in. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            // With a slot given, only an empty slot is filled here, whereas the public class
            // merges into a matching stack there.
            if (!getItem(slot).isEmpty()) return false;
            setItem(slot, stack.copy());
            stack.setCount(0);
            return true;
        }
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int target = slotWithRoom(stack);
            if (target >= 0) {
                ItemStack here = getItem(target);
                int move = Math.min(stack.getCount(), getMaxStackSize(here) - here.getCount());
                here.grow(move);
                stack.shrink(move);
            } else {
                int free = getFreeSlot();
                if (free < 0) break;
                items.set(free, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
            }
        }
        // Unlike the public class, leftovers of a player with infinite materials are not deleted
        // and reported as added.
        if (stack.getCount() != before) setChanged();
        return stack.getCount() != before;
    }

    /** Adds the stack; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty() && !player.level().isClientSide()) net.minecraft.world.Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), stack);
    }

    private NonNullList<ItemStack> compartment(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private int local(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < getContainerSize() ? compartment(slot).get(local(slot)) : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < getContainerSize()) compartment(slot).set(local(slot), stack); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack here = getItem(slot);
        return here.isEmpty() || amount <= 0 ? ItemStack.EMPTY : here.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack here = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return here;
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.isEmpty()) return false;
        return true;
    }


    /**
     * No change counter is bumped here, unlike the public class.
     */
    @Override public void setChanged() { }
    /**
     * Only identity is checked here; the public class checks that the owner is not removed and is
     * within reach.
     */
    @Override public boolean stillValid(Player player) { return player == this.player; }
    @Override public void clearContent() { for (NonNullList<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY); }
}
