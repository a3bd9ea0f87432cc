/*
 * Keeps the whole state of a lumberjack station block: marked tree sites, linked storage
 * positions, remembered harvest areas, assigned workers with their levels and status, the two
 * saw-output wood picks and targets, and the owner. Mutators change a field and then call sync,
 * which marks the block for saving and, on the server, sends a block update. That update carries
 * the full saved tag, so clients see the same state. The server tick runs periodic passes that
 * apply pending worker removals, park or restore trees against worker capacity, promote grown
 * saplings and recount stock in the linked storages. Saving and loading go through the same NBT
 * keys, and loading caps the lists at their limits.
 */
package com.dravirel.manorfolk.block.entity;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.field.StorageContainerResolver;
import com.dravirel.manorfolk.forestry.Sawing;
import com.dravirel.manorfolk.forestry.TreeSite;
import com.dravirel.manorfolk.item.HandSawItem;
import com.dravirel.manorfolk.menu.ChoppingBlockMenu;
import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;
import com.dravirel.manorfolk.registry.ManorfolkBlocks;
import com.dravirel.manorfolk.villager.LumberjackAssignmentManager;
import com.dravirel.manorfolk.villager.LumberjackLevels;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkstationWorker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The chopping block doubles as the lumberjack station. Its UI exposes two wood selections
 * (one plank wood, one stripped log wood) and two persistent sawing targets, next to the
 * marked trees, linked storages and assigned workers.
 */
public final class ChoppingBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Defaults to on, and loading keeps it on when the key is absent; the value decides whether
     * trees awaiting planting show "planting" or "replant_off".
     */
    private boolean replant = true;
    /**
     * Sawing goals, kept within 0..MAX_SAW_TARGET both by changeSawTarget and on load.
     */
    private int plankTarget;
    private int strippedTarget;
    /**
     * Upper bound for both sawing targets.
     */
    public static final int MAX_SAW_TARGET = 4096;
    /**
     * Item counts matching each pick's product across loaded linked storages, as of the last
     * countSawnStock; they are not clamped on load.
     */
    private int plankStock;
    private int strippedStock;
    private ResourceLocation plankWood;
    private ResourceLocation strippedWood;
    /** Raw log kinds found in the linked storages on the last recount. */
    private final List<ResourceLocation> woods = new ArrayList<>();
    public static final int SAWHORSE_RANGE = 16;
    /**
     * Cached scan result, sorted nearest first; sawhorseCheckedAt holds the game time of the scan,
     * and -1 means no scan yet, which forces the first call to scan.
     */
    private final List<BlockPos> sawhorses = new ArrayList<>();
    private long sawhorseCheckedAt = -1L;
    /**
     * List order matters: refreshTreeCapacity parks trees by index, so the earliest-added sites
     * keep their place within capacity.
     */
    private final List<TreeSite> trees = new ArrayList<>();
    private final List<BlockPos> storages = new ArrayList<>();
    /**
     * Linked storage position mapped to the game time its unreachable warning ends; it is never
     * written to NBT, so warnings do not survive a reload.
     */
    private final Map<BlockPos, Long> unreachableStorage = new HashMap<>();
    /**
     * Harvest root mapped to the game time its block ends; insertion order lets rememberHarvest
     * evict the oldest entry first, and saving keeps that order.
     */
    private final Map<BlockPos, Long> harvestAreas = new LinkedHashMap<>();
    /**
     * Null while unclaimed, and then canEdit refuses every player.
     */
    private UUID owner;
    /**
     * A fresh random id per new instance; loadAdditional replaces it with the saved one, or draws
     * a new one if none was saved.
     */
    private UUID stationId = UUID.randomUUID();
    /**
     * Worker id mapped to display name in assignment order; the three maps below hold extra data
     * only for ids present here.
     */
    private final Map<UUID, String> workers = new LinkedHashMap<>();
    private final Map<UUID, Integer> workerLevels = new HashMap<>();
    private final Map<UUID, String> workerStatus = new HashMap<>();
    private final Map<UUID, Integer> workerSupport = new HashMap<>();
    /** Upper bound on stored tree entries. */
    private static final int MAX_TREES = 64;

    public ChoppingBlockEntity(BlockPos pos, BlockState state) {
        super(ManorfolkBlockEntities.CHOPPING_BLOCK.get(), pos, state);
    }

    /** The two fixed saw-outputs: plank slot ← chosen plank wood, stripped slot ← chosen stripped wood. */
    public ResourceLocation plankWood() {
        return this.plankWood;
    }

    public ResourceLocation strippedWood() {
        return this.strippedWood;
    }

    /** The raw log kinds found in the linked storages. */
    public List<ResourceLocation> woods() {
        // Copy, so callers cannot change the list that chooseWood indexes into.
        return List.copyOf(this.woods);
    }

    /**
     * Set one slot's saw-output wood by index into {@link #woods()}; an out-of-range index clears the pick.
     * Recounts the sawn stock and syncs the change.
     */
    public void chooseWood(boolean planks, int index) {
        // Example: with woods [a, b], index 1 picks b, while index 2 or -1 gives null and clears
        // the slot.
        ResourceLocation chosen = index >= 0 && index < this.woods.size() ? this.woods.get(index) : null;
        if (planks) {
            // Returns before recount and sync when the pick is unchanged.
            if (Objects.equals(this.plankWood, chosen)) return;
            this.plankWood = chosen;
        } else {
            if (Objects.equals(this.strippedWood, chosen)) return;
            this.strippedWood = chosen;
        }
        // Recount before syncing so the stock shown matches the new pick; countSawnStock may sync
        // on its own as well.
        this.countSawnStock();
        this.sync();
    }

    /** The chosen wood's log stack, or EMPTY when nothing is picked. */
    public static ItemStack logOf(ResourceLocation wood) {
        // The id is resolved through the item registry, and the stack has a count of one.
        return wood == null ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(wood));
    }

    /** What one input log of an output slot's pick saws into; EMPTY when the slot is unpicked. */
    public ItemStack product(boolean planks) {
        // Sawing.planksFor needs the level, so with no level both slots report EMPTY.
        if (this.level == null) return ItemStack.EMPTY;
        ItemStack log = logOf(planks ? this.plankWood : this.strippedWood);
        if (log.isEmpty()) return log;
        return planks ? Sawing.planksFor(this.level, log) : Sawing.strippedFor(log);
    }

    public int plankTarget() {
        return this.plankTarget;
    }

    public int strippedTarget() {
        return this.strippedTarget;
    }

    public int plankStock() {
        return this.plankStock;
    }

    public int strippedStock() {
        return this.strippedStock;
    }

    /** Shifts one sawing target by the given amount, clamped to 0..MAX_SAW_TARGET. */
    public void changeSawTarget(boolean planks, int by) {
        // Example: a target of 4090 plus 10 clamps to 4096; a target of 0 minus 5 stays 0 and
        // returns without a sync.
        int value = Math.clamp((planks ? this.plankTarget : this.strippedTarget) + by, 0, MAX_SAW_TARGET);
        if (planks) {
            if (value == this.plankTarget) return;
            this.plankTarget = value;
        } else {
            if (value == this.strippedTarget) return;
            this.strippedTarget = value;
        }
        this.sync();
    }

    /**
     * Sawhorse positions within the configured range of the board (±4 blocks vertically), nearest first.
     * Re-scans at most every 200 ticks, unless a remembered sawhorse in a loaded chunk is gone.
     */
    public List<BlockPos> sawhorses() {
        if (this.level == null) return List.of();
        long now = this.level.getGameTime();
        // Only positions in loaded chunks are checked, so a sawhorse in an unloaded chunk stays
        // cached until the 200-tick window ends.
        boolean broken = this.sawhorses.stream().anyMatch(pos -> this.level.hasChunkAt(pos)
                && !this.level.getBlockState(pos).is(ManorfolkBlocks.SAWHORSE.get()));
        if (!broken && this.sawhorseCheckedAt >= 0L && now - this.sawhorseCheckedAt < 200L) {
            return List.copyOf(this.sawhorses);
        }
        this.sawhorseCheckedAt = now;
        this.sawhorses.clear();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // The scan covers a square of (2r+1)² columns; with r = 16 that is 1089 columns times 9
        // heights, or 9801 block reads, and it skips columns whose chunk is not loaded.
        int sawRange = ManorfolkConfig.sawhorseRange();
        for (int dx = -sawRange; dx <= sawRange; dx++) {
            for (int dz = -sawRange; dz <= sawRange; dz++) {
                at.set(this.worldPosition.getX() + dx, this.worldPosition.getY(), this.worldPosition.getZ() + dz);
                if (!this.level.hasChunkAt(at)) continue;
                for (int dy = -4; dy <= 4; dy++) {
                    at.setY(this.worldPosition.getY() + dy);
                    if (this.level.getBlockState(at).is(ManorfolkBlocks.SAWHORSE.get())) {
                        // The mutable cursor is reused, so each hit must be stored as an immutable
                        // copy.
                        this.sawhorses.add(at.immutable());
                    }
                }
            }
        }
        // Sorts by squared distance to the board, so sawhorse() returns the nearest one.
        this.sawhorses.sort(Comparator.comparingDouble(pos -> pos.distSqr(this.worldPosition)));
        return List.copyOf(this.sawhorses);
    }

    public BlockPos sawhorse() {
        List<BlockPos> all = sawhorses();
        // Null when no sawhorse lies in range.
        return all.isEmpty() ? null : all.getFirst();
    }

    /** Whether a hand saw sits in an assigned lumberjack's worker inventory slot 1 or in a loaded linked storage. */
    public boolean sawAvailable() {
        if (this.level == null) return false;
        // Worker entities can only be looked up on the server; on a client only the storages are
        // checked.
        if (this.level instanceof ServerLevel server) {
            for (UUID id : this.workers.keySet()) {
                // A worker counts only while its entity is loaded as a villager; the saw must be
                // in worker inventory slot 1.
                if (server.getEntity(id) instanceof Villager
                        && WorkerInventoryManager.get(id).getItem(1).getItem() instanceof HandSawItem) {
                    return true;
                }
            }
        }
        // The storage check applies on both sides and skips links that do not resolve to a loaded
        // container.
        for (BlockPos pos : this.storages) {
            if (!this.level.hasChunkAt(pos)) continue;
            Container container = StorageContainerResolver.resolveLoaded(this.level, pos);
            if (container == null) continue;
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                if (container.getItem(slot).getItem() instanceof HandSawItem) return true;
            }
        }
        return false;
    }

    /**
     * Recount what matches the two picks, and which raw log kinds are present, across all loaded
     * linked storages. Syncs only when anything changed.
     */
    public void countSawnStock() {
        // Runs only on the server, so clients keep the stock and wood list they got from the last
        // sync.
        if (this.level == null || this.level.isClientSide()) return;
        // With no pick the product is EMPTY; the null checks below keep an unpicked slot's count
        // at zero.
        Item plankItem = product(true).getItem();
        Item strippedItem = product(false).getItem();
        int planks = 0;
        int stripped = 0;
        // A TreeSet removes duplicates and sorts the ids, so the woods order, and with it the
        // indices chooseWood takes, stays the same between recounts.
        Set<ResourceLocation> found = new TreeSet<>();
        for (BlockPos pos : this.storages) {
            if (!this.level.hasChunkAt(pos)) continue;
            Container container = StorageContainerResolver.resolveLoaded(this.level, pos);
            if (container == null) continue;
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                ItemStack stack = container.getItem(slot);
                if (stack.isEmpty()) continue;
                if (this.plankWood != null && stack.is(plankItem)) planks += stack.getCount();
                if (this.strippedWood != null && stack.is(strippedItem)) stripped += stack.getCount();
                if (Sawing.isRawLog(stack)) found.add(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
        }
        // Compared before overwriting, so a recount that finds the same numbers and wood kinds
        // sends no update.
        boolean changed = planks != this.plankStock || stripped != this.strippedStock || !this.woods.equals(List.copyOf(found));
        this.plankStock = planks;
        this.strippedStock = stripped;
        this.woods.clear();
        this.woods.addAll(found);
        if (changed) this.sync();
    }

    /** A harvested area blocks future plans for a full in-game day. */
    private static final long HARVEST_AREA_GAME_TIME = 24_000L;

    /**
     * Remember a just-finished harvest area for an in-game day: positions within 12 blocks horizontally
     * and 42 levels of its root count as a harvest area. Expired entries prune on write; the cap keeps
     * the NBT bounded.
     */
    public void rememberHarvest(BlockPos root) {
        if (this.level == null) return;
        // Drops entries whose end time has passed, so an entry stays valid up to and including its
        // end tick.
        this.harvestAreas.entrySet().removeIf(e -> e.getValue() < this.level.getGameTime());
        // At 64 entries the first-inserted entry is evicted; adding again a root already present
        // updates its end time but keeps its place in the order.
        if (this.harvestAreas.size() >= 64) this.harvestAreas.remove(this.harvestAreas.keySet().iterator().next());
        // Example: a harvest at game time 1000 blocks its area until 25000.
        this.harvestAreas.put(root, this.level.getGameTime() + HARVEST_AREA_GAME_TIME);
        this.sync();
    }

    public boolean isHarvestArea(BlockPos pos) {
        // The distance is squared, so 144 is 12 blocks. Example: root
        // (0,64,0) and pos (12,100,0) give 144 and a height gap of 36, so the position counts;
        // (9,64,9) gives 162 and does not. Marked trees count with no expiry, while remembered
        // areas count only until their end time, and only once a level is set.
        return this.trees.stream().anyMatch(t ->
                Math.abs(t.root.getY() - pos.getY()) <= 42 && horizontalDistanceSqr(t.root, pos) <= 144.0D)
                || this.harvestAreas.entrySet().stream().anyMatch(e -> this.level != null
                && e.getValue() >= this.level.getGameTime()
                && Math.abs(e.getKey().getY() - pos.getY()) <= 42
                && horizontalDistanceSqr(e.getKey(), pos) <= 144.0D);
    }

    /** Squared horizontal distance between two positions. */
    private static double horizontalDistanceSqr(BlockPos a, BlockPos b) {
        double x = a.getX() - b.getX();
        double z = a.getZ() - b.getZ();
        return x * x + z * z;
    }

    public List<TreeSite> trees() {
        return List.copyOf(this.trees);
    }

    public List<BlockPos> storages() {
        return List.copyOf(this.storages);
    }

    /** Whether at least one storage block is linked to this chopping block. */
    public boolean hasStorage() {
        return !this.storages.isEmpty();
    }

    /** Whether the given storage is already linked to this chopping block. */
    public boolean isLinkedStorage(BlockPos pos) {
        return this.storages.contains(pos);
    }

    /** The linked position covering the clicked storage, if any. */
    public BlockPos linkedStorageFor(BlockPos pos) {
        // An exact position match is returned directly; otherwise the first link that the resolver
        // reports as the same storage is returned, which needs a level.
        if (this.storages.contains(pos)) return pos;
        if (this.level == null) return null;
        return this.storages.stream()
                .filter(existing -> StorageContainerResolver.sameStorage(this.level, existing, pos))
                .findFirst()
                .orElse(null);
    }

    /** Link one storage block unless it is already linked. */
    public boolean addStorage(BlockPos pos) {
        // Uses the same-storage check, so clicking another block of an already linked storage does
        // not add a second link.
        if (linkedStorageFor(pos) != null) return false;
        // Stored as an immutable copy, since the caller may pass a mutable position.
        this.storages.add(pos.immutable());
        sync();
        return true;
    }

    public boolean removeStorage(BlockPos pos) {
        BlockPos existing = linkedStorageFor(pos);
        if (existing == null) return false;
        // Removes the matched link, which may be a different position than the one clicked, along
        // with its unreachable warning.
        this.storages.remove(existing);
        this.unreachableStorage.remove(existing);
        sync();
        return true;
    }

    public void clearStorages() {
        if (this.storages.isEmpty()) return;
        this.storages.clear();
        this.unreachableStorage.clear();
        sync();
    }

    /** Lumberjacks report linked storage they cannot path to, until the given game time; no resync. */
    public void reportStorageUnreachable(BlockPos pos, long until) {
        // Ignored for positions that are not linked; no sync is sent because the warning lives
        // only in this server-side map.
        if (this.storages.contains(pos)) this.unreachableStorage.put(pos, until);
    }

    /** Clears the unreachable warning for a storage. */
    public void reportStorageReached(BlockPos pos) {
        this.unreachableStorage.remove(pos);
    }

    public int unreachableStorageCount() {
        if (this.level == null) return 0;
        long now = this.level.getGameTime();
        // Prunes expired warnings (end time at or before now) and warnings for unlinked storage
        // before counting.
        this.unreachableStorage.entrySet().removeIf(e -> e.getValue() <= now || !this.storages.contains(e.getKey()));
        return this.unreachableStorage.size();
    }

    /** Removes links whose loaded blocks are no longer storage blocks. */
    public void pruneMissingStorage() {
        if (this.level == null || this.level.isClientSide()) return;
        // Syncs only when at least one link was removed.
        if (this.storages.removeIf(pos -> StorageContainerResolver.isMissingLoaded(this.level, pos))) sync();
    }

    /** Append a scanned site. Refuses an already-marked root or a full list. */
    public boolean addTree(TreeSite site) {
        // The duplicate check compares roots only, so two site objects for the same root cannot
        // both be marked.
        if (this.trees.size() >= MAX_TREES || this.trees.stream().anyMatch(t -> t.root.equals(site.root))) return false;
        this.trees.add(site);
        sync();
        return true;
    }

    public void removeTree(TreeSite site) {
        // Returns without a sync when the site was not in the list.
        if (!this.trees.remove(site)) return;
        sync();
    }

    /** A tree's site data changed; sync it to clients. */
    public void treeChanged() {
        sync();
    }

    /** Set a tree's status; no resync when unchanged. */
    public void treeStatus(TreeSite site, String status) {
        // An equal status returns early, so repeated status writes from periodic passes cost no
        // update.
        if (site.status.equals(status)) return;
        site.status = status;
        sync();
    }

    public boolean replant() {
        return this.replant;
    }

    /** Clear one tree's retry cooldown now and reset its status for its current phase. */
    public void retryTree(TreeSite site) {
        if (!this.trees.contains(site)) return;
        // A zero retry time clears the cooldown; it is synced only if the status below actually
        // changes.
        site.retryAt = 0L;
        // The status follows the tree's phase: awaiting planting gives "planting" or "replant_off"
        // by the toggle, harvesting gives "cutting", and anything else gives "ready".
        treeStatus(site, site.awaitingPlanting
                ? (this.replant ? "planting" : "replant_off")
                : (site.harvesting ? "cutting" : "ready"));
    }

    /** Replanting toggle; updates the status of every tree awaiting planting. */
    public void setReplant(boolean value) {
        if (this.replant == value) return;
        this.replant = value;
        for (TreeSite site : this.trees) {
            // Writes the status directly and then sends one sync for the whole loop, instead of
            // one per tree through treeStatus.
            if (site.awaitingPlanting) site.status = value ? "planting" : "replant_off";
        }
        sync();
    }

    /** Claim the chopping block for the first non-spectator player, if it has no owner yet. */
    public void claim(Player player) {
        // The first claim wins; later players cannot take over, and spectators cannot claim.
        if (this.owner != null || player.isSpectator()) return;
        this.owner = player.getUUID();
        sync();
    }

    public boolean canEdit(Player player) {
        return !player.isSpectator() && this.owner != null && this.owner.equals(player.getUUID());
    }

    public UUID getStationId() {
        return this.stationId;
    }

    public int getAssignedWorkerCount() {
        return this.workers.size();
    }

    public List<String> getAssignedWorkerNames() {
        return List.copyOf(this.workers.values());
    }

    public List<UUID> getAssignedWorkerIds() {
        return List.copyOf(this.workers.keySet());
    }

    public void assignWorker(UUID id, String name) {
        // put returns the previous name, so a sync is sent for a new worker or a rename but not
        // when the same name is assigned again.
        if (!name.equals(this.workers.put(id, name))) sync();
    }

    public void removeWorker(UUID id) {
        // The side maps are cleared even for an unknown id, but a sync is sent only when the
        // worker was actually assigned.
        this.workerLevels.remove(id);
        this.workerSupport.remove(id);
        this.workerStatus.remove(id);
        if (this.workers.remove(id) != null) sync();
    }

    /** Records a worker's level, using it as the supported level too. */
    public void rememberWorkerLevel(UUID id, int workerLevel) {
        // Calls the three-argument form with the same level for both values.
        rememberWorkerLevel(id, workerLevel, workerLevel);
    }

    public void rememberWorkerLevel(UUID id, int workerLevel, int supportedLevel) {
        // Levels for unassigned ids are ignored, which keeps the side maps in step with the
        // workers map.
        if (!this.workers.containsKey(id)) return;
        Integer previous = this.workerLevels.put(id, workerLevel);
        Integer previousSupport = this.workerSupport.put(id, supportedLevel);
        // Both Integer values unbox for the comparison; a sync is sent for a first record or when
        // either value changed.
        if (previous == null || previous != workerLevel || previousSupport == null || previousSupport != supportedLevel) sync();
    }

    public void rememberWorkerStatus(UUID id, String status) {
        if (!this.workers.containsKey(id)) return;
        if (!status.equals(this.workerStatus.put(id, status))) sync();
    }

    public List<WorkstationWorker> getAssignedWorkers() {
        return this.workers.entrySet().stream()
                .map(e -> new WorkstationWorker(e.getKey(), e.getValue(), this.workerLevels.getOrDefault(e.getKey(), WorkstationWorker.LEVEL_UNKNOWN),
                        this.workerStatus.getOrDefault(e.getKey(), "")))
                .toList();
    }
    /** Sum of the assigned workers' tree allowances, capped by the configured maximum. */
    public int treeCapacity() {
        int total = this.workers.keySet().stream()
                .mapToInt(id -> LumberjackLevels.maxTrees(this.workerSupport.getOrDefault(id, this.workerLevels.getOrDefault(id, 0))))
                .sum();
        return Math.min(ManorfolkConfig.maxTrees(), total);
    }

    private void sync() {
        // Marks the block entity for saving on either side; only the server sends the block update
        // that carries the update packet to clients.
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level != null && !this.level.isClientSide()) {
            // Applies removals queued for this station as soon as it loads on the server, and
            // marks the block for saving.
            LumberjackAssignmentManager.applyPendingRemovals(this);
            setChanged();
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so every synced change sends the full saved
        // state.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ChoppingBlockEntity station) {
        // Every 100 ticks, and the count runs at ticks 20, 60, 100 and so on. At tick 100 both
        // happen, because 100 mod 40 is 20; the capacity pass then runs before the recount.
        if (level.getGameTime() % 100L == 0L) {
            LumberjackAssignmentManager.applyPendingRemovals(station);
            station.refreshTreeCapacity();
            station.refreshGrownTrees();
        }
        if (level.getGameTime() % 40 == 20) station.countSawnStock();
    }

    /** Park trees beyond the current capacity as over_capacity, and restore parked trees that fit again. */
    public void refreshTreeCapacity() {
        if (this.level == null) return;
        // With no workers the configured maximum applies, instead of a treeCapacity of zero that
        // would park every tree.
        int capacity = this.workers.isEmpty() ? ManorfolkConfig.maxTrees() : treeCapacity();
        for (int i = 0; i < this.trees.size(); i++) {
            TreeSite site = this.trees.get(i);
            // Example: with a capacity of 3 and five trees, indices 3 and 4 are parked unless they
            // are being harvested, so a cut in progress is not interrupted.
            if (i >= capacity && !site.harvesting) {
                treeStatus(site, "over_capacity");
            } else if ("over_capacity".equals(site.status)) {
                // A parked tree counts as growing only when every footprint block is loaded and
                // still a sapling of its kind.
                boolean growing = site.footprint.stream().allMatch(p -> this.level.hasChunkAt(p)
                        && this.level.getBlockState(p).is(site.kind.sapling));
                // Restored trees return to "planting" or "replant_off", then to "growing", then to
                // "ready", in that order of precedence.
                treeStatus(site, site.awaitingPlanting ? (this.replant ? "planting" : "replant_off")
                        : growing ? "growing" : "ready");
            }
        }
    }

    /** A growing sapling that sprouted a trunk is ready. */
    public void refreshGrownTrees() {
        if (this.level == null) return;
        for (TreeSite site : this.trees) {
            // Only idle trees in the "growing" state are checked, and only when their whole
            // footprint is loaded, so unloaded blocks do not read as a missing sapling.
            if (site.harvesting || site.awaitingPlanting || !"growing".equals(site.status)
                    || !site.footprint.stream().allMatch(this.level::hasChunkAt)) continue;
            boolean saplings = site.footprint.stream().anyMatch(p -> this.level.getBlockState(p).is(site.kind.sapling));
            boolean trunk = site.footprint.stream().anyMatch(p -> this.level.getBlockState(p).is(site.kind.log));
            // Ready needs both conditions: no sapling is left in the footprint and at least one
            // log of the kind stands there.
            if (!saplings && trunk) treeStatus(site, "ready");
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Returns the full saved state without id or position metadata; it is the payload for both
        // chunk load and update packets.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.manorfolk.chopping_block");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Runs before the menu opens so the worker list it shows does not include workers already
        // queued for removal.
        LumberjackAssignmentManager.applyPendingRemovals(this);
        return new ChoppingBlockMenu(id, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Replant", this.replant);
        tag.putInt("PlankTarget", this.plankTarget);
        tag.putInt("StrippedTarget", this.strippedTarget);
        tag.putInt("PlankStock", this.plankStock);
        tag.putInt("StrippedStock", this.strippedStock);
        // The picks are written only when set; loading then reads the missing key as no pick.
        if (this.plankWood != null) tag.putString("PlankWood", this.plankWood.toString());
        if (this.strippedWood != null) tag.putString("StrippedWood", this.strippedWood.toString());
        ListTag woodList = new ListTag();
        // The wood list is saved as well, so clients get it with each sync even though they never
        // recount it.
        for (ResourceLocation wood : this.woods) woodList.add(StringTag.valueOf(wood.toString()));
        tag.put("Woods", woodList);
        if (this.owner != null) tag.putUUID("Owner", this.owner);
        tag.putUUID("StationId", this.stationId);
        // Links are packed as longs in list order; the unreachable warnings are not written.
        tag.putLongArray("ForestryStorages", this.storages.stream().mapToLong(BlockPos::asLong).toArray());
        ListTag areas = new ListTag();
        this.harvestAreas.forEach((pos, until) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", pos.asLong());
            entry.putLong("Until", until);
            areas.add(entry);
        });
        tag.put("HarvestAreas", areas);
        ListTag sites = new ListTag();
        this.trees.forEach(site -> sites.add(site.save()));
        tag.put("Trees", sites);
        ListTag assigned = new ListTag();
        this.workers.forEach((id, name) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", id);
            entry.putString("Name", name);
            Integer workerLevel = this.workerLevels.get(id);
            if (workerLevel != null) entry.putInt("Level", workerLevel);
            Integer support = this.workerSupport.get(id);
            if (support != null) entry.putInt("Supported", support);
            String status = this.workerStatus.get(id);
            if (status != null) entry.putString("Status", status);
            assigned.add(entry);
        });
        tag.put("Workers", assigned);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as on, matching the field default.
        this.replant = !tag.contains("Replant") || tag.getBoolean("Replant");
        this.plankTarget = Math.clamp(tag.getInt("PlankTarget"), 0, MAX_SAW_TARGET);
        this.strippedTarget = Math.clamp(tag.getInt("StrippedTarget"), 0, MAX_SAW_TARGET);
        this.plankStock = tag.getInt("PlankStock");
        this.strippedStock = tag.getInt("StrippedStock");
        // An unparsable id becomes null through tryParse and clears the pick.
        this.plankWood = tag.contains("PlankWood", Tag.TAG_STRING) ? ResourceLocation.tryParse(tag.getString("PlankWood")) : null;
        this.strippedWood = tag.contains("StrippedWood", Tag.TAG_STRING) ? ResourceLocation.tryParse(tag.getString("StrippedWood")) : null;
        this.woods.clear();
        for (Tag raw : tag.getList("Woods", Tag.TAG_STRING)) {
            ResourceLocation wood = ResourceLocation.tryParse(raw.getAsString());
            if (wood != null) this.woods.add(wood);
        }
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Without a saved id a new random one is drawn, so the station id changes on each load
        // until it is saved once.
        this.stationId = tag.hasUUID("StationId") ? tag.getUUID("StationId") : UUID.randomUUID();
        this.storages.clear();
        if (tag.contains("ForestryStorages", Tag.TAG_LONG_ARRAY)) {
            for (long packed : tag.getLongArray("ForestryStorages")) {
                BlockPos pos = BlockPos.of(packed);
                // Duplicate packed positions are dropped so each storage is linked only once.
                if (!this.storages.contains(pos)) this.storages.add(pos);
            }
        } else if (tag.contains("ForestryStorage", Tag.TAG_LONG)) {
            this.storages.add(BlockPos.of(tag.getLong("ForestryStorage")));
        }
        // Keeps only warnings for storages that are still linked after the load.
        this.unreachableStorage.keySet().retainAll(this.storages);
        this.harvestAreas.clear();
        for (Tag raw : tag.getList("HarvestAreas", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) raw;
            // Stops at 64 entries in saved order, matching the cap that rememberHarvest keeps.
            if (this.harvestAreas.size() < 64) {
                this.harvestAreas.put(BlockPos.of(entry.getLong("Pos")), entry.getLong("Until"));
            }
        }
        this.trees.clear();
        for (Tag raw : tag.getList("Trees", Tag.TAG_COMPOUND)) {
            TreeSite site = TreeSite.load((CompoundTag) raw, registries);
            // Sites that fail to load are skipped, and at most MAX_TREES are kept, in saved order.
            if (site != null && this.trees.size() < MAX_TREES) this.trees.add(site);
        }
        this.workers.clear();
        this.workerLevels.clear();
        this.workerSupport.clear();
        this.workerStatus.clear();
        for (Tag raw : tag.getList("Workers", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) raw;
            // Entries without an id are skipped; level, supported level and status load only when
            // present with the right tag type.
            if (entry.hasUUID("Id")) {
                this.workers.put(entry.getUUID("Id"), entry.getString("Name"));
                if (entry.contains("Level", Tag.TAG_INT)) this.workerLevels.put(entry.getUUID("Id"), entry.getInt("Level"));
                if (entry.contains("Supported", Tag.TAG_INT)) this.workerSupport.put(entry.getUUID("Id"), entry.getInt("Supported"));
                if (entry.contains("Status", Tag.TAG_STRING)) this.workerStatus.put(entry.getUUID("Id"), entry.getString("Status"));
            }
        }
    }
}
