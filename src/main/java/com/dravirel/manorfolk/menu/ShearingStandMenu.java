/*
 * Container menu for the shearing stand, with no item slots. The client constructor keeps a
 * SimpleContainerData that is filled by data-slot sync. The server constructor wraps the block
 * entity in a ContainerData computed on each read, and addDataSlots syncs it. The accessors read
 * those synced fields. stand() looks up the block entity at the position fresh on each call.
 * clickMenuButton checks the side, the open menu, validity and edit rights before turning an id
 * into a station call, then calls broadcastChanges.
 */
package com.dravirel.manorfolk.menu;

import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;
import com.dravirel.manorfolk.field.StorageContainerResolver;
import com.dravirel.manorfolk.husbandry.PenSelection;
import com.dravirel.manorfolk.registry.ManorfolkBlocks;
import com.dravirel.manorfolk.registry.ManorfolkMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Menu of the shearing stand; the block entity's state is mirrored through a
 * {@linkplain ShearingStandMenu#data ContainerData}. The two storage counters are sampled lazily,
 * at most once per game tick. Button ids are named constants and are re-validated server-side
 * against the station the menu was opened for.
 */
public final class ShearingStandMenu extends AbstractContainerMenu {
    public static final int BREEDING_OFF = 0;
    public static final int BREEDING_ON = 1;
    public static final int MARK_PEN = 2;
    public static final int LINK_STORAGE = 3;
    public static final int UNLINK_STORAGE = 4;
    public static final int LIMIT_DOWN = 6;
    public static final int LIMIT_UP = 7;
    public static final int CULLING_OFF = 8;
    public static final int CULLING_ON = 9;
    /**
     * Pen buttons send REMOVE_PEN plus the pen index or RETRY_PEN plus the pen index, so 203
     * retries pen 3.
     */
    public static final int REMOVE_PEN = 100;
    public static final int RETRY_PEN = 200;

    private final BlockPos pos;
    /** Server-side station captured when the menu is opened; {@code null} on the client side. */
    private final ShearingStandBlockEntity station;
    private final ContainerData data;
    private final Level level;

    /**
     * Field order is 0 breeding, 1 may edit, 2 unreachable storages, 3 full storages, 4 knife. The
     * switch in get and the accessors must agree on it.
     */
    private static final int DATA_COUNT = 5;

    /**
     * Client side: station stays null, and every field reads zero until the first sync arrives.
     */
    public ShearingStandMenu(final int containerId, final Inventory playerInventory, final RegistryFriendlyByteBuf buf) {
        super(ManorfolkMenus.SHEARING_STAND.get(), containerId);
        this.pos = buf.readBlockPos();
        this.station = null;
        this.level = playerInventory.player.level();
        this.data = new SimpleContainerData(DATA_COUNT);
        addDataSlots(this.data);
    }

    public ShearingStandMenu(final int containerId, final Inventory playerInventory, final ShearingStandBlockEntity station) {
        super(ManorfolkMenus.SHEARING_STAND.get(), containerId);
        this.station = station;
        this.pos = station.getBlockPos();
        this.level = playerInventory.player.level();
        station.pruneMissingStorage();
        this.data = new ContainerData() {
            // The storage counters are computed only when a field past the state bits is read,
            // and at most once per game tick; fields 0 and 1 never scan.
            private long sampledTick = Long.MIN_VALUE;
            private int cachedUnreachable;
            private int cachedFull;

            @Override
            public int get(final int index) {
                // Starting at Long.MIN_VALUE makes the first read of index 2 or higher sample.
                // Reading fields 2, 3 and 4 in one tick shares one scan, and index 4 also passes
                // this check.
                if (index >= 2 && ShearingStandMenu.this.level.getGameTime() != this.sampledTick) {
                    this.sampledTick = ShearingStandMenu.this.level.getGameTime();
                    this.cachedUnreachable = station.unreachableStorageCount();
                    this.cachedFull = StorageContainerResolver.countFull(
                            ShearingStandMenu.this.level,
                            station.storages());
                }
                return switch (index) {
                    case 0 -> station.breeding() ? 1 : 0;
                    case 1 -> station.canEdit(playerInventory.player) ? 1 : 0;
                    // Counts are capped at Short.MAX_VALUE because vanilla data slots sync as
                    // shorts, so 40000 is sent as 32767.
                    case 2 -> Math.min(this.cachedUnreachable, Short.MAX_VALUE);
                    case 3 -> Math.min(this.cachedFull, Short.MAX_VALUE);
                    // Index 4 and any higher index land here.
                    default -> station.knifeAvailable() ? 1 : 0;
                };
            }

            // Writes are ignored because every value is derived from the station.
            @Override
            public void set(final int index, final int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
        addDataSlots(this.data);
    }

    public boolean breeding() {
        return this.data.get(0) != 0;
    }

    public boolean canEdit() {
        return this.data.get(1) != 0;
    }

    /** Linked storages that are out of reach. */
    public int unreachableStorageCount() {
        return this.data.get(2);
    }

    /** Linked storages that are full. */
    public int fullStorageCount() {
        return this.data.get(3);
    }

    /** Whether a knife is available to the stand (field 4). */
    public boolean knifeAvailable() {
        return this.data.get(4) != 0;
    }

    /**
     * Returns null once the block entity at the position is gone or is not a shearing stand.
     */
    public ShearingStandBlockEntity stand() {
        return this.level.getBlockEntity(this.pos) instanceof ShearingStandBlockEntity current ? current : null;
    }

    @Override
    public boolean stillValid(final Player player) {
        // The squared distance limit of 64 means within 8 blocks of the block's centre. The
        // identity check rejects a stand that was replaced at the same position.
        return player.isAlive()
                && player.level().getBlockState(this.pos).is(ManorfolkBlocks.SHEARING_STAND.get())
                && player.distanceToSqr(this.pos.getX() + 0.5, this.pos.getY() + 0.5, this.pos.getZ() + 0.5) <= 8 * 8
                && (this.station == null || player.level().getBlockEntity(this.pos) == this.station);
    }

    @Override
    public boolean clickMenuButton(final Player player, final int id) {
        // A client-built menu has no station, so it can never act on clicks.
        if (player.level().isClientSide() || this.station == null) return false;
        if (player.containerMenu != this || !stillValid(player)) return false;
        // Authorisation is checked once for every button id.
        if (!this.station.canEdit(player)) return false;
        // id % 100 gives the pen. Id 150 gives pen 50, which is rejected unless it is below both
        // the current pen count and MAX_PENS.
        if (id >= REMOVE_PEN && id < RETRY_PEN + ShearingStandBlockEntity.MAX_PENS) {
            final int pen = id % 100;
            // The pen index is re-checked against the stand's current list.
            if (pen >= this.station.pens().size() || pen >= ShearingStandBlockEntity.MAX_PENS) return false;
            // Ids from RETRY_PEN upward re-check the pen, and ids below remove it.
            if (id >= RETRY_PEN) {
                this.station.recheckPen(pen);
            } else {
                this.station.removePen(pen);
            }
        } else {
            switch (id) {
                case ShearingStandMenu.BREEDING_OFF, ShearingStandMenu.BREEDING_ON ->
                        this.station.setBreeding(id == ShearingStandMenu.BREEDING_ON);
                // The limit moves by one per click. Any bounds are left to the station.
                case ShearingStandMenu.LIMIT_DOWN -> this.station.changeHerdLimit(-1);
                case ShearingStandMenu.LIMIT_UP -> this.station.changeHerdLimit(1);
                case ShearingStandMenu.CULLING_OFF, ShearingStandMenu.CULLING_ON ->
                        this.station.setCulling(id == ShearingStandMenu.CULLING_ON);
                case ShearingStandMenu.MARK_PEN, ShearingStandMenu.LINK_STORAGE, ShearingStandMenu.UNLINK_STORAGE -> {
                    // For a non-server player nothing starts, yet the click still falls through to
                    // broadcastChanges and returns true.
                    if (player instanceof ServerPlayer sp) {
                        PenSelection.begin(sp, this.station, switch (id) {
                            case ShearingStandMenu.LINK_STORAGE -> PenSelection.Mode.LINK_STORAGE;
                            case ShearingStandMenu.UNLINK_STORAGE -> PenSelection.Mode.UNLINK_STORAGE;
                            default -> PenSelection.Mode.PEN;
                        });
                    }
                }
                // Unassigned ids, such as 5 or 10 to 99, return false and skip the broadcast.
                default -> {
                    return false;
                }
            }
        }
        // Pushes the changed data fields now instead of waiting for the next regular sync.
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        // With no slots, shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
