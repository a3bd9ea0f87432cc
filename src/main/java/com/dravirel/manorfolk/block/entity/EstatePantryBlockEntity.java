package com.dravirel.manorfolk.block.entity;

import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A 27-slot food store shared by the estate's workers. Hungry workers fetch provisions from the
 * closest reachable pantry before they try their fields' storage.
 */
public class EstatePantryBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final int SIZE = 27;
    /** How far, in blocks, a worker looks for a pantry. */
    public static final int RANGE = 48;
    /**
     * Pantries currently loaded, per level. Weak keys let an unloaded level's entries go.
     */
    private static final Map<Level, Set<BlockPos>> LOADED = new WeakHashMap<>();

    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    public EstatePantryBlockEntity(BlockPos pos, BlockState state) {
        super(ManorfolkBlockEntities.ESTATE_PANTRY.get(), pos, state);
    }

    /** The pantry's container at pos, or null when no pantry stands there. */
    public static Container resolve(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof EstatePantryBlockEntity pantry && !pantry.isRemoved() ? pantry : null;
    }

    /**
     * The nearest loaded pantry within RANGE of the worker that the filter accepts, or null. The
     * filter runs nearest first and may be costly (path checks), so it stops at the first match.
     */
    public static PantryAccess findClosest(Villager villager, Predicate<PantryAccess> filter) {
        Set<BlockPos> loaded = LOADED.get(villager.level());
        if (loaded == null) return null;
        BlockPos origin = villager.blockPosition();
        return Set.copyOf(loaded).stream()
                .filter(pos -> pos.closerThan(origin, RANGE))
                .sorted(Comparator.comparingDouble(pos -> pos.distSqr(origin)))
                .map(pos -> {
                    Container container = resolve(villager.level(), pos);
                    return container == null ? null : new PantryAccess(pos, container);
                })
                .filter(access -> access != null && filter.test(access))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            LOADED.computeIfAbsent(level, ignored -> new HashSet<>()).add(worldPosition.immutable());
        }
    }

    @Override
    public void setRemoved() {
        Set<BlockPos> loaded = level == null || level.isClientSide ? null : LOADED.get(level);
        if (loaded != null) loaded.remove(worldPosition);
        super.setRemoved();
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = items.get(slot).split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.manorfolk.estate_pantry");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return ChestMenu.threeRows(id, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    /** A pantry a worker may use: where to walk to and what to take from. */
    public record PantryAccess(BlockPos position, Container container) {
    }
}
