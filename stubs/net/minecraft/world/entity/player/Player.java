// Stand-in for the host class net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A named player with an inventory, the open container menu, and the chat / action-bar messages it was shown. */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public AbstractContainerMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final List<String> messages = new ArrayList<>();
    private boolean creative;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        movementSpeed = 0.1;
    }

    public Inventory getInventory() { return inventory; }
    public String getScoreboardName() { return name; }
    @Override public Component getName() { return Component.literal(name); }
    public boolean isCreative() { return creative; }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelected();
        if (slot == EquipmentSlot.OFFHAND) return inventory.offhand.get(0);
        // Armour slots do not read inventory.armor here, unlike the public class.
        return super.getItemBySlot(slot);
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.offhand.set(0, stack);
        else super.setItemSlot(slot, stack);
    }

    /** Shows a message: chat or (when actionBar) the action bar. Printed and kept for tests. */
    public void displayClientMessage(Component message, boolean actionBar) {
        // The public Player ignores messages; only its server and client subclasses show them.
        String line = (actionBar ? "[action bar] " : "[chat] ") + message.getString();
        messages.add(line);
        System.out.println(line);
    }
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }
    public List<String> getMessages() { return messages; }

    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, buf -> { }); }
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) { return openMenu(provider, buf -> buf.writeBlockPos(pos)); }
    /** Only a server player really opens menus; see ServerPlayer. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) { return OptionalInt.empty(); }

    /**
     * Calling removed here differs from the public Player, which only switches back to the
     * inventory menu.
     */
    public void closeContainer() {
        AbstractContainerMenu open = containerMenu;
        containerMenu = inventoryMenu;
        if (open != null && open != inventoryMenu) open.removed(this);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    /**
     * Only Health is saved here; the public class saves inventory, abilities, experience and more.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", getHealth()); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) setHealth(tag.getFloat("Health")); }
}
