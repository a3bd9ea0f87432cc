package com.dravirel.manorfolk.menu;

import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.field.StorageContainerResolver;
import com.dravirel.manorfolk.forestry.ForestrySelection;
import com.dravirel.manorfolk.forestry.TreeSite;
import com.dravirel.manorfolk.registry.ManorfolkBlocks;
import com.dravirel.manorfolk.registry.ManorfolkMenus;
import com.dravirel.manorfolk.villager.WorkstationWorker;

import java.util.List;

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
 * Menu of the chopping block. The station's state is mirrored to the client through a
 * {@linkplain ChoppingBlockMenu#data ContainerData}; the worker and tree lists are read from the
 * block entity currently at the menu's position. Button clicks are re-validated server-side
 * against the station the menu was opened for.
 */
public final class ChoppingBlockMenu extends AbstractContainerMenu {
    /**
     * Fixed for the menu's lifetime; both sides look up the block entity here on demand.
     */
    private final BlockPos pos;
    /** Server-side station captured when the menu is opened; {@code null} on the client side. */
    private final ChoppingBlockEntity station;
    private final ContainerData data;
    private final Level level;

    /**
     * Field layout: 0 replant, 1 can edit, 2 unreachable storages, 3 full storages, 4 saw
     * available, 5 sawhorse present.
     */
    private static final int DATA_COUNT = 6;

    public static final int REMOVE_TREE = 100;
    public static final int RETRY_TREE = 200;
    public static final int SAW_PLANKS = 300;
    public static final int SAW_STRIPPED = 310;
    public static final int PLANK_WOOD = 400;
    public static final int STRIPPED_WOOD = 500;

    /**
     * Client-side constructor. The position comes from the open-menu buffer, and the fields start
     * at zero until the server syncs them.
     */
    public ChoppingBlockMenu(final int containerId, final Inventory playerInventory, final RegistryFriendlyByteBuf buf) {
        super(ManorfolkMenus.CHOPPING_BLOCK.get(), containerId);
        this.pos = buf.readBlockPos();
        this.station = null;
        this.level = playerInventory.player.level();
        this.data = new SimpleContainerData(DATA_COUNT);
        addDataSlots(this.data);
    }

    public ChoppingBlockMenu(final int containerId, final Inventory playerInventory, final ChoppingBlockEntity station) {
        super(ManorfolkMenus.CHOPPING_BLOCK.get(), containerId);
        this.station = station;
        this.pos = station.getBlockPos();
        this.level = playerInventory.player.level();
        // Runs before any counter is sampled, so the first sync already sees the pruned storage
        // list.
        station.pruneMissingStorage();
        this.data = new ContainerData() {
            // The storage counts are only computed when a field past the state bits is read,
            // and at most once per game tick.
            private long sampled = Long.MIN_VALUE;
            private int unreachable;
            private int full;

            @Override
            public int get(final int index) {
                // Reading fields 0 and 1 never triggers a storage scan. One sync pass in a tick
                // reads fields 2 and 3 together, so a single scan serves both.
                if (index >= 2 && ChoppingBlockMenu.this.level.getGameTime() != this.sampled) {
                    this.sampled = ChoppingBlockMenu.this.level.getGameTime();
                    this.unreachable = station.unreachableStorageCount();
                    this.full = StorageContainerResolver.countFull(
                            ChoppingBlockMenu.this.level,
                            station.storages());
                }
                return switch (index) {
                    case 0 -> station.replant() ? 1 : 0;
                    case 1 -> station.canEdit(playerInventory.player) ? 1 : 0;
                    // Data slots reach the client as 16-bit values, so counts are capped at
                    // Short.MAX_VALUE rather than wrapping.
                    case 2 -> Math.min(this.unreachable, Short.MAX_VALUE);
                    case 3 -> Math.min(this.full, Short.MAX_VALUE);
                    case 4 -> station.sawAvailable() ? 1 : 0;
                    // Index 5, and any index beyond it, reports whether a sawhorse is present.
                    default -> station.sawhorse() != null ? 1 : 0;
                };
            }

            // The fields are read-only: client writes are ignored and every value is recomputed on
            // the server.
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

    public boolean sawhorseNear() {
        return this.data.get(5) != 0;
    }

    public boolean sawAvailable() {
        return this.data.get(4) != 0;
    }

    /** Whether felled trees are replanted. */
    public boolean replant() {
        return this.data.get(0) != 0;
    }

    /** Whether the viewing player may edit this station. */
    public boolean canEdit() {
        return this.data.get(1) != 0;
    }

    public int unreachableStorageCount() {
        return this.data.get(2);
    }

    public int fullStorageCount() {
        return this.data.get(3);
    }

    /**
     * Goes through the live lookup, not the captured station, so it also works on the client and
     * returns null once the block entity is gone.
     */
    public ChoppingBlockEntity station() {
        return currentStation();
    }

    /** The block entity currently at the menu's position, or {@code null}. */
    private ChoppingBlockEntity currentStation() {
        // Looked up from the level on every call rather than cached.
        return this.level.getBlockEntity(this.pos) instanceof ChoppingBlockEntity current ? current : null;
    }

    /** Names of the workers assigned to this station. */
    public List<String> getAssignedWorkerNames() {
        final ChoppingBlockEntity current = currentStation();
        return current == null ? List.of() : current.getAssignedWorkerNames();
    }

    /** Structured twin of {@link #getAssignedWorkerNames()}. */
    public List<WorkstationWorker> getAssignedWorkers() {
        final ChoppingBlockEntity current = currentStation();
        return current == null ? List.of() : current.getAssignedWorkers();
    }

    /** Number of tree slots of the station. */
    public int getTreeCapacity() {
        final ChoppingBlockEntity current = currentStation();
        return current == null ? 0 : current.treeCapacity();
    }

    public int getAssignedWorkerCount() {
        final ChoppingBlockEntity current = currentStation();
        return current == null ? 0 : current.getAssignedWorkerCount();
    }

    /** Live from the block entity, so changes show while the screen is open. */
    public List<TreeSite> trees() {
        final ChoppingBlockEntity current = currentStation();
        return current == null ? List.of() : current.trees();
    }

    /** Number of linked storages. */
    public int storageCount() {
        final ChoppingBlockEntity current = currentStation();
        return current == null ? 0 : current.storages().size();
    }

    @Override
    public boolean stillValid(final Player player) {
        // The 8 * 8 bound is a squared distance, so the player must be within 8 blocks of the
        // block's centre.
        return player.isAlive()
                && player.level().getBlockState(this.pos).is(ManorfolkBlocks.CHOPPING_BLOCK.get())
                && player.distanceToSqr(this.pos.getX() + 0.5, this.pos.getY() + 0.5, this.pos.getZ() + 0.5) <= 8 * 8
                // Null station: menu built from the client constructor.
                && (this.station == null || player.level().getBlockEntity(this.pos) == this.station);
    }

    /**
     * Amounts the sawhorse-target buttons apply, indexed by the last digit of the button id.
     */
    public static final int[] SAW_STEPS = {-10, -1, 1, 10};

    /**
     * Button ids:
     * <pre>
     *   0, 1          replanting off / on
     *   2, 3, 4       start a selection: trees / link storage / unlink storage
     *   100+i, 200+i  remove / retry tree i
     *   300+s, 310+s  change the plank / stripped sawhorse target by SAW_STEPS[s]
     *   400+n, 500+n  choose plank / stripped wood n (one-based)
     * </pre>
     */
    @Override
    public boolean clickMenuButton(final Player player, final int id) {
        // Client copies of the menu have no station and never act on clicks.
        if (player.level().isClientSide() || this.station == null) return false;
        // Only the menu the player actually has open may act, and only while it is still valid.
        if (player.containerMenu != this || !stillValid(player)) return false;
        // Authorisation is checked here, since a hand-sent packet skips the screen's disabled buttons.
        if (!this.station.canEdit(player)) return false;
        // This range covers ids 300 to 313. For example, 301 moves the plank target by -1 and 313
        // moves the stripped target by +10.
        if (id >= SAW_PLANKS && id < SAW_STRIPPED + SAW_STEPS.length) {
            // The last digit picks the step; ids below 310 change the plank target.
            final int step = id % 10;
            // Ids 304 to 309 have no step and are rejected.
            if (step >= SAW_STEPS.length) return false;
            this.station.changeSawTarget(id < SAW_STRIPPED, SAW_STEPS[step]);
        } else if (id >= PLANK_WOOD && id < 600) {
            // 400+n chooses plank wood, 500+n stripped wood; n is one-based.
            final boolean planks = id < STRIPPED_WOOD;
            // For example, 401 selects plank wood index 0 and 502 selects stripped wood index 1.
            this.station.chooseWood(planks, id - (planks ? PLANK_WOOD : STRIPPED_WOOD) - 1);
        } else if (id >= 0 && id < 264) {
            if (id <= 1) {
                this.station.setReplant(id == 1);
            } else if (id >= REMOVE_TREE) {
                // The tree index is re-checked against the station's current list.
                final List<TreeSite> sites = this.station.trees();
                final int slot = id % 100;
                // With 3 trees, 102 and 202 are accepted, while 103 and 203 are rejected.
                if (slot >= sites.size() || id >= RETRY_TREE + sites.size()
                        || (id < RETRY_TREE && id >= REMOVE_TREE + sites.size())) return false;
                if (id >= RETRY_TREE) {
                    this.station.retryTree(sites.get(slot));
                } else {
                    this.station.removeTree(sites.get(slot));
                }
            } else if ((id == 2 || id == 3 || id == 4) && player instanceof ServerPlayer sp) {
                ForestrySelection.begin(sp, this.station, switch (id) {
                    case 3 -> ForestrySelection.Mode.LINK_STORAGE;
                    case 4 -> ForestrySelection.Mode.UNLINK_STORAGE;
                    default -> ForestrySelection.Mode.TREES;
                });
            }
        } else {
            return false;
        }
        // Pushes the changed fields to the client now instead of on the next tick.
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        return ItemStack.EMPTY;
    }
}
