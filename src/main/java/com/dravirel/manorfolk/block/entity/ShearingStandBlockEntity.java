package com.dravirel.manorfolk.block.entity;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.field.StorageContainerResolver;
import com.dravirel.manorfolk.husbandry.Pen;
import com.dravirel.manorfolk.husbandry.PenDetector;
import com.dravirel.manorfolk.husbandry.PenKeeper;
import com.dravirel.manorfolk.item.ShepherdsKnifeItem;
import com.dravirel.manorfolk.menu.ShearingStandMenu;
import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;
import com.dravirel.manorfolk.villager.ShepherdAssignmentManager;
import com.dravirel.manorfolk.villager.ShepherdLevels;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkstationWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A Shearing Stand: links a set of storage containers and manages one or more marked pens.
 * The stand counts the sheep living inside the registered pens and keeps the assigned
 * workers, breeding and culling settings for the shepherds that tend the flock.
 */
public final class ShearingStandBlockEntity extends BlockEntity implements MenuProvider {

    public static final int DEFAULT_HERD_LIMIT = 20;
    public static final int MIN_HERD_LIMIT = 2;
    public static final int MAX_HERD_LIMIT = 64;
    /** Upper bound on pens kept when loading. */
    public static final int MAX_PENS = 8;
    /** Registration-box radius, in blocks, around the stand. */
    public static final int RANGE = 64;
    /** Ceiling on how many sheep the assigned workers may tend together. */
    public static final int MAX_TENDED = 64;

    /** How often (ticks) a marked pen is re-scanned for seal / fence-health changes. */
    private static final int CHECK_INTERVAL = 200;

    /** Outcome of a {@link #markPen} click, so the caller can tell the player what happened. */
    public enum MarkOutcome { ADDED, UPDATED, LIMIT, PROBLEM }

    /** Result of a marking click: the pen's detector report plus what the click did. */
    public record Marking(MarkOutcome outcome, PenDetector.Result result) {
    }

    // ===== state =====

    private UUID owner;
    private UUID stationId = UUID.randomUUID();
    private final List<BlockPos> storages = new ArrayList<>();
    /** Storages the shepherd recently failed to path to (pos → deadline game-time). */
    private final Map<BlockPos, Long> unreachableStorage = new HashMap<>();
    /** Assigned workers: uuid → name, insertion-ordered for a stable menu listing. */
    private final Map<UUID, String> workers = new LinkedHashMap<>();
    /** Last cached worker level + supported level. */
    private final Map<UUID, Integer> workerLevels = new HashMap<>();
    private final Map<UUID, Integer> workerSupport = new HashMap<>();
    /** Last cached worker status line. */
    private final Map<UUID, String> workerStatus = new HashMap<>();
    /** Marked sheep pens; each remembers its origin cell for rechecks. */
    private final List<Pen> pens = new ArrayList<>();
    /** Server-side, oldest → newest, maintained by {@link #countFlock}. */
    private final List<UUID> flockOrder = new ArrayList<>();
    private boolean breeding = true;
    /** Opt-in: cull surplus sheep once the herd passes the limit. */
    private boolean culling;
    /** Breeding headroom ("Herd Limit"), clamped to 2..{@link ManorfolkConfig#maxHerdLimit}. */
    private int herdLimit = ManorfolkConfig.defaultHerdLimit();

    /** Cached census from the last {@link #countFlock}, mirrored to the client. */
    private int woolly;
    private int sheared;
    private int lambs;
    /**
     * The array is indexed by DyeColor id.
     */
    private final int[] colours = new int[DyeColor.values().length];

    public ShearingStandBlockEntity(BlockPos pos, BlockState state) {
        super(ManorfolkBlockEntities.SHEARING_STAND.get(), pos, state);
    }

    // ===== ownership =====

    /** Claims the stand for {@code player} if unowned. */
    public void claim(Player player) {
        // The first non-spectator claim wins, and later claims leave the owner unchanged.
        if (owner == null && !player.isSpectator()) {
            owner = player.getUUID();
            sync();
        }
    }

    /** Whether {@code player} may edit stand contents (manage workers, storages, pens). */
    public boolean canEdit(Player player) {
        // An unowned stand is editable by nobody.
        return !player.isSpectator() && owner != null && owner.equals(player.getUUID());
    }

    public UUID getStationId() {
        return stationId;
    }

    // ===== assigned workers =====

    public int getAssignedWorkerCount() {
        return workers.size();
    }

    public List<UUID> getAssignedWorkerIds() {
        return List.copyOf(workers.keySet());
    }

    public List<String> getAssignedWorkerNames() {
        return List.copyOf(workers.values());
    }

    public void assignWorker(UUID worker, String name) {
        // Map.put returns the previous name, or null for a new worker. The check therefore syncs
        // on a new assignment or a rename, and the name must be non-null.
        if (!name.equals(workers.put(worker, name))) {
            sync();
        }
    }

    public void removeWorker(UUID worker) {
        workerLevels.remove(worker);
        workerSupport.remove(worker);
        workerStatus.remove(worker);
        if (workers.remove(worker) != null) {
            sync();
        }
    }

    /** Updates one assigned worker's cached level and supported level; syncs on change. */
    public void rememberWorkerLevel(UUID worker, int level, int supported) {
        // Reports for workers not assigned here are ignored.
        if (!workers.containsKey(worker)) return;
        Integer previous = workerLevels.put(worker, level);
        Integer previousSupport = workerSupport.put(worker, supported);
        // A null previous value means a first report, which always differs and syncs.
        if (!Objects.equals(previous, level) || !Objects.equals(previousSupport, supported)) {
            sync();
        }
    }

    /** Updates one worker's status line and syncs only when the visible text changed. */
    public void rememberWorkerStatus(UUID worker, String status) {
        // Nothing is stored for workers not assigned to this stand.
        if (workers.containsKey(worker) && !status.equals(workerStatus.put(worker, status))) {
            sync();
        }
    }

    /** Stand-local worker rows with their cached level (-2 when unknown) and status. */
    public List<WorkstationWorker> getAssignedWorkers() {
        return workers.entrySet().stream()
                .map(e -> new WorkstationWorker(e.getKey(), e.getValue(),
                        workerLevels.getOrDefault(e.getKey(), WorkstationWorker.LEVEL_UNKNOWN),
                        workerStatus.getOrDefault(e.getKey(), "")))
                .toList();
    }

    /** Total herd size the assigned workers can tend, capped at {@link #MAX_TENDED}. */
    public int tendCapacity() {
        // The supported level is preferred, then the worker's own level, then 0. The summed herd
        // sizes are capped, so two workers who can each tend 40 yield 64.
        int total = workers.keySet().stream()
                .mapToInt(id -> ShepherdLevels.herdSize(
                        workerSupport.getOrDefault(id, workerLevels.getOrDefault(id, 0))))
                .sum();
        return Math.min(MAX_TENDED, total);
    }

    // ===== workspace =====

    /** Linked storage containers. */
    public List<BlockPos> storages() {
        return List.copyOf(storages);
    }

    public boolean hasStorage() {
        return !storages.isEmpty();
    }

    public boolean isLinkedStorage(BlockPos pos) {
        return storages.contains(pos);
    }

    /**
     * Returns the exact stored pos for either half of a large container.
     * The station stays bound to one canonical anchor even if a partner half is clicked.
     */
    public BlockPos linkedStorageFor(BlockPos pos) {
        // An exact match needs no world access. Without a level, partner halves of large
        // containers cannot be resolved, so null is returned.
        if (storages.contains(pos)) return pos;
        if (level == null) return null;
        return storages.stream()
                .filter(existing -> StorageContainerResolver.sameStorage(level, existing, pos))
                .findFirst()
                .orElse(null);
    }

    /** Links a container unless it (or its partner half) is already linked. */
    public boolean addStorage(BlockPos pos) {
        if (linkedStorageFor(pos) != null) return false;
        // The stored position is made immutable so a caller reusing a mutable position cannot move
        // a link.
        storages.add(pos.immutable());
        sync();
        return true;
    }

    public boolean removeStorage(BlockPos pos) {
        BlockPos existing = linkedStorageFor(pos);
        if (existing == null) return false;
        storages.remove(existing);
        unreachableStorage.remove(existing);
        sync();
        return true;
    }

    /** Logs a linked storage the shepherd couldn't path to, until the given game time. */
    public void reportStorageUnreachable(BlockPos pos, long until) {
        // Only linked storages can be marked unreachable.
        if (storages.contains(pos)) unreachableStorage.put(pos, until);
    }

    /** Clears an unreachable-storage mark once the shepherd actually reached it. */
    public void reportStorageReached(BlockPos pos) {
        unreachableStorage.remove(pos);
    }

    /** How many linked storages are currently marked unreachable; expired marks are dropped. */
    public int unreachableStorageCount() {
        if (level == null) return 0;
        long now = level.getGameTime();
        // Marks are dropped once their deadline has passed, or when their storage is no longer
        // linked.
        unreachableStorage.entrySet().removeIf(e -> e.getValue() <= now || !storages.contains(e.getKey()));
        return unreachableStorage.size();
    }

    /**
     * Server-side cleanup for station links whose canonical anchor no longer has a container.
     * Unloaded chunks are skipped by {@link StorageContainerResolver#isMissingLoaded}.
     */
    public void pruneMissingStorage() {
        if (level == null || level.isClientSide()) return;
        // Sync happens only when a link was actually removed.
        if (storages.removeIf(pos -> StorageContainerResolver.isMissingLoaded(level, pos))) {
            sync();
        }
    }

    public List<Pen> pens() {
        return List.copyOf(pens);
    }

    /** Whether at least one marked pen is currently sealed and safe to work. */
    public boolean hasReadyPen() {
        return pens.stream().anyMatch(Pen::ready);
    }

    /** Whether any marked pen has detector or gate-state problems. */
    public boolean hasPenProblem() {
        // A stand can have a ready pen and a pen problem at the same time.
        return pens.stream().anyMatch(pen -> !pen.ready());
    }

    /** All gate blocks across every marked pen. */
    public List<BlockPos> gates() {
        List<BlockPos> all = new ArrayList<>();
        pens.forEach(pen -> all.addAll(pen.gates()));
        return all;
    }

    /** Whether {@code entity} is inside any marked pen. */
    public boolean inPen(Entity entity) {
        return pens.stream().anyMatch(pen -> pen.contains(entity));
    }

    /** Whether {@code entity} is inside a sealed pen — the only kind that tends flocks. */
    public boolean inReadyPen(Entity entity) {
        return pens.stream().anyMatch(pen -> pen.ready() && pen.contains(entity));
    }

    /** Whether feet position {@code feet} (an Entity.blockPosition) sits inside any marked pen. */
    public boolean inPen(BlockPos feet) {
        return pens.stream().anyMatch(pen -> pen.contains(feet));
    }

    /** The marked pen containing {@code entity}, or null. */
    public Pen penOf(Entity entity) {
        return pens.stream().filter(pen -> pen.contains(entity)).findFirst().orElse(null);
    }

    /** The pen detected at {@code clicked}, for remove/recheck targeting, or null. */
    public Pen penAt(BlockPos clicked) {
        // The clicked block is mapped to its standing cell, the same cell pens are keyed by. Null
        // means no cell was found.
        BlockPos start = PenDetector.startCell(level, clicked);
        return start == null ? null : pens.stream()
                .filter(pen -> pen.contains(start)).findFirst().orElse(null);
    }

    /** Detects and registers/updates the pen at a right-click on {@code clicked}. */
    public Marking markPen(BlockPos clicked) {
        PenDetector.Result result = PenDetector.detect(level, clicked);
        if (!result.valid()) return new Marking(MarkOutcome.PROBLEM, result);

        // A newly detected pen can overlap one registered earlier; update that one instead.
        Pen existing = pens.stream()
                .filter(pen -> !Collections.disjoint(pen.cells(), result.cells()))
                .findFirst()
                .orElse(null);
        if (existing != null) {
            existing.origin = PenDetector.startCell(level, clicked);
            existing.apply(result);
            sync();
            return new Marking(MarkOutcome.UPDATED, result);
        }

        // The limit comes from the config and applies only to new pens.
        if (pens.size() >= ManorfolkConfig.maxPens()) return new Marking(MarkOutcome.LIMIT, result);

        Pen pen = new Pen(PenDetector.startCell(level, clicked));
        pen.apply(result);
        pens.add(pen);
        sync();
        return new Marking(MarkOutcome.ADDED, result);
    }

    public void removePen(int index) {
        if (index < 0 || index >= pens.size()) return;
        pens.remove(index);
        // Sheep from the removed pen drop out of the census and the flock order.
        countFlock(); // a vanished pen may have freed its sheep
        sync();
    }

    /**
     * Re-scans every marked pen — seal and gate state drift as the player builds, and the
     * findings drive both the pen report and which sheep the shepherds may tend.
     */
    public void recheckPens() {
        if (level == null) return;
        boolean changed = false;
        for (Pen pen : pens) {
            changed |= recheck(pen);
        }
        if (changed) sync();
        countFlock();
    }

    /** Re-scans one pen. No-op if the index is out of range. */
    public void recheckPen(int index) {
        if (index >= 0 && index < pens.size() && recheck(pens.get(index))) {
            sync();
        }
        countFlock();
    }

    /** Re-runs detection for one pen; returns whether anything it knows changed. */
    private boolean recheck(Pen pen) {
        // Skip pens whose area (plus a one-block margin) is not loaded; the last result stays.
        AABB bounds = pen.bounds;
        // The pen box plus a one-block margin must be loaded before rescanning. Otherwise
        // detection would read unloaded terrain and report a false problem, so the previous result
        // is kept.
        if (bounds != null && !level.hasChunksAt(
                (int) bounds.minX - 1, (int) bounds.minZ - 1,
                (int) bounds.maxX + 1, (int) bounds.maxZ + 1)) {
            return false;
        }
        if (!level.hasChunkAt(pen.origin)) return false;
        // If the stored origin is no longer standable, scan from the first standable pen cell;
        // only adopt it after a ready result.
        BlockPos start = pen.origin;
        // The fallback cell is only tried for this scan. The origin moves to it only if the result
        // comes back ready, so a failed scan never relocates the pen.
        if (!PenDetector.standable(level, start)) {
            start = pen.cells().stream()
                    .filter(pos -> PenDetector.standable(level, pos))
                    .findFirst()
                    .orElse(start);
        }
        // This is a text fingerprint of everything the pen report shows. A changed problem, size,
        // open-gate count or gate count makes recheck report a change.
        String before = pen.problem + pen.size + "/" + pen.openGates + "/" + pen.gateCount;
        // Detection takes the clicked block, i.e. the floor below the standing cell.
        pen.apply(PenDetector.detect(level, start.below()));
        if (pen.ready()) pen.origin = start;
        return !before.equals(pen.problem + pen.size + "/" + pen.openGates + "/" + pen.gateCount);
    }

    /** Re-reads gate open states only (cheap, once a second). */
    private void refreshGates() {
        boolean changed = false;
        for (Pen pen : pens) {
            int open = 0;
            for (BlockPos gate : pen.gates()) {
                // Gates in unloaded chunks are not counted as open.
                if (!level.hasChunkAt(gate)) continue;
                BlockState state = level.getBlockState(gate);
                // The block may no longer be a fence gate. Reading OPEN from a state without that
                // property would throw.
                if (state.getBlock() instanceof FenceGateBlock && state.getValue(FenceGateBlock.OPEN)) {
                    open++;
                }
            }
            if (open != pen.openGates) {
                pen.openGates = open;
                changed = true;
            }
        }
        if (changed) sync();
    }

    // ===== flock =====

    /** Live sheep inside the marked pens, or empty when no pen is marked. */
    public List<Sheep> herd() {
        if (level == null || pens.isEmpty()) return List.of();
        List<Sheep> all = new ArrayList<>();
        for (Pen pen : pens) {
            if (pen.bounds == null) continue;
            // The query box is widened so sheep at the pen edges are fetched. pen.contains makes
            // the final decision.
            for (Sheep sheep : level.getEntitiesOfClass(Sheep.class,
                    pen.bounds.inflate(0.5, 1.0, 0.5),
                    s -> s.isAlive() && pen.contains(s))) {
                // A sheep is listed once even if more than one pen's query returns it.
                if (!all.contains(sheep)) all.add(sheep);
            }
        }
        return all;
    }

    /**
     * The herd the workers may actually tend: the oldest sheep up to {@link #tendCapacity},
     * keeping only those inside a sealed pen.
     */
    public List<Sheep> tended() {
        List<Sheep> herd = herd();
        Map<UUID, Sheep> byId = new HashMap<>();
        herd.forEach(sheep -> byId.put(sheep.getUUID(), sheep));
        List<Sheep> result = new ArrayList<>();
        int capacity = tendCapacity();
        // The cap is taken over the oldest sheep first, and only afterwards are sheep outside
        // sealed pens removed. The result can therefore fall below capacity. Sheep missing from
        // flockOrder, which arrived after the last count, are never included.
        for (UUID id : flockOrder) {
            if (result.size() >= capacity) break;
            Sheep sheep = byId.get(id);
            if (sheep != null) result.add(sheep);
        }
        result.removeIf(sheep -> !inReadyPen(sheep));
        return result;
    }

    /** Re-counts pen wool states and colours and updates the flock order — cheap, so safe to run often. */
    public void countFlock() {
        // Counting and the flock order are server-only.
        if (level == null || level.isClientSide()) return;
        int w = 0, s = 0, l = 0;
        int[] counted = new int[colours.length];
        List<Sheep> herd = herd();
        Set<UUID> present = new HashSet<>();
        for (Sheep sheep : herd) {
            present.add(sheep.getUUID());
            // Mark each penned sheep as kept by this stand.
            PenKeeper.claim(sheep, this);
            if (sheep.isBaby()) l++;
            else if (sheep.isSheared()) s++;
            else w++;
            counted[sheep.getColor().getId()]++;
        }
        // Drop the departed, append newcomers (the entity list's order is not stable).
        boolean orderChanged = flockOrder.retainAll(present);
        for (Sheep sheep : herd) {
            if (!flockOrder.contains(sheep.getUUID())) {
                flockOrder.add(sheep.getUUID());
                orderChanged = true;
            }
        }
        // The flock order lives only in the full save, so setChanged is enough. Clients never
        // receive it.
        if (orderChanged) setChanged();
        // Clients are synced only when the visible census changed, not on every count.
        if (w != woolly || s != sheared || l != lambs || !Arrays.equals(counted, colours)) {
            woolly = w;
            sheared = s;
            lambs = l;
            System.arraycopy(counted, 0, colours, 0, colours.length);
            sync();
        }
    }

    public int woolly() {
        return woolly;
    }

    public int sheared() {
        return sheared;
    }

    public int lambs() {
        return lambs;
    }

    public int flockSize() {
        return woolly + sheared + lambs;
    }

    public int colour(DyeColor colour) {
        return colours[colour.getId()];
    }

    /** Live sheep count inside one marked pen. */
    public int penSheep(Pen pen) {
        if (level == null || pen.bounds == null) return 0;
        return level.getEntitiesOfClass(Sheep.class, pen.bounds.inflate(0.5, 1.0, 0.5),
                s -> s.isAlive() && pen.contains(s)).size();
    }

    // ===== breeding & culling =====

    /** The breeding toggle. */
    public boolean breeding() {
        return breeding;
    }

    /** The culling toggle, honouring the config's culling switch. */
    public boolean culling() {
        return culling && ManorfolkConfig.cullingAllowed();
    }

    public void setCulling(boolean value) {
        if (culling != value) {
            culling = value;
            sync();
        }
    }

    /** The newest eligible sheep once the herd exceeds the herd limit, or null. */
    public Sheep nextToCull() {
        if (!culling()) return null;
        List<Sheep> herd = herd();
        // At or below the herd limit nothing is culled.
        if (herd.size() <= herdLimit) return null;
        Map<UUID, Sheep> byId = new HashMap<>();
        herd.forEach(sheep -> byId.put(sheep.getUUID(), sheep));
        // The walk runs newest to oldest, so the most recently arrived eligible sheep is culled
        // first. With a limit of 20 and 21 penned sheep, one is returned.
        for (int i = flockOrder.size() - 1; i >= 0; i--) {
            Sheep sheep = byId.get(flockOrder.get(i));
            if (sheep != null && mayCull(sheep)) return sheep;
        }
        return null;
    }

    /** Whether a sheep may be culled: alive, adult, unnamed, unleashed and inside a ready pen. */
    public boolean mayCull(Sheep sheep) {
        return sheep.isAlive() && !sheep.isBaby()
                && !sheep.hasCustomName() && !sheep.isLeashed() && inReadyPen(sheep);
    }

    /** Whether an assigned worker or a loaded linked storage holds a Shepherd's Knife.
     *  Storages in unloaded chunks are skipped. */
    public boolean knifeAvailable() {
        if (level == null) return false;
        if (level instanceof ServerLevel server) {
            for (UUID id : workers.keySet()) {
                // The knife is looked for only in slot 1 of a worker's inventory, and only while
                // that villager entity is loaded.
                if (server.getEntity(id) instanceof Villager) {
                    if (WorkerInventoryManager.get(id).getItem(1)
                            .getItem() instanceof ShepherdsKnifeItem) return true;
                }
            }
        }
        for (BlockPos pos : storages) {
            if (!level.hasChunkAt(pos)) continue;
            Container container = StorageContainerResolver.resolveLoaded(level, pos);
            if (container == null) continue;
            for (int i = 0; i < container.getContainerSize(); i++) {
                if (container.getItem(i).getItem() instanceof ShepherdsKnifeItem) return true;
            }
        }
        return false;
    }

    public void setBreeding(boolean value) {
        if (breeding != value) {
            breeding = value;
            sync();
        }
    }

    public int herdLimit() {
        return herdLimit;
    }

    public void changeHerdLimit(int by) {
        // The new value is clamped to 2 up to the config maximum. At 63, a step of +5 with a
        // maximum of 64 gives 64.
        int value = Math.clamp(herdLimit + by, MIN_HERD_LIMIT, ManorfolkConfig.maxHerdLimit());
        if (value != herdLimit) {
            herdLimit = value;
            sync();
        }
    }

    // ===== server tick =====

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  ShearingStandBlockEntity stand) {
        // Every 100 ticks, pending worker removals are applied to the stand.
        if (level.getGameTime() % 100 == 0) {
            ShepherdAssignmentManager.applyPendingRemovals(stand);
        }
        // The stand's position hash staggers the full rescan so stands don't all rescan on the
        // same tick. With hash 37 and an interval of 200, the rescan runs at game times 163, 363,
        // 563 and so on. Because this is an else-if chain, the count and gate refresh below skip
        // that tick; recheckPens already recounts the flock.
        if ((level.getGameTime() + pos.hashCode()) % CHECK_INTERVAL == 0) {
            stand.recheckPens();
        } else if (level.getGameTime() % 100 == 50) {
            stand.countFlock();
        } else if (level.getGameTime() % 20 == 10) {
            stand.refreshGates();
        }
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Block.UPDATE_ALL marks the block for neighbour update and sends it to clients, which
            // then read getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            ShepherdAssignmentManager.applyPendingRemovals(this);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Clients get the reduced form: pens are saved with full=false, and the flock order is
        // left out.
        write(tag, false);
        return tag;
    }

    // ===== MenuProvider =====

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.manorfolk.shearing_stand");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Pending removals are applied first, so the menu never lists a worker already queued for
        // removal.
        ShepherdAssignmentManager.applyPendingRemovals(this);
        countFlock(); // fresh numbers the moment the stand is inspected
        return new ShearingStandMenu(containerId, inventory, this);
    }

    // ===== persistence =====

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Disk saves use the full form, including the flock order.
        write(tag, true);
    }

    private void write(CompoundTag tag, boolean full) {
        // The owner is omitted when unset, and loading treats a missing owner as unowned.
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putUUID("StationId", stationId);
        tag.putLongArray("Storages", storages.stream().mapToLong(BlockPos::asLong).toArray());

        ListTag penList = new ListTag();
        pens.forEach(pen -> penList.add(pen.save(full)));
        tag.put("Pens", penList);
        if (full) {
            ListTag order = new ListTag();
            for (UUID id : flockOrder) {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("Id", id);
                order.add(entry);
            }
            tag.put("FlockOrder", order);
        }
        tag.putBoolean("Breeding", breeding);
        tag.putBoolean("Culling", culling);
        tag.putInt("HerdLimit", herdLimit);
        tag.putIntArray("Flock", new int[]{woolly, sheared, lambs});
        tag.putIntArray("Colours", colours.clone());

        ListTag assigned = new ListTag();
        workers.forEach((id, name) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", id);
            entry.putString("Name", name);
            Integer workerLevel = workerLevels.get(id);
            Integer support = workerSupport.get(id);
            if (workerLevel != null) entry.putInt("Level", workerLevel);
            if (support != null) entry.putInt("Supported", support);
            String status = workerStatus.get(id);
            if (status != null) entry.putString("Status", status);
            assigned.add(entry);
        });
        tag.put("Workers", assigned);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // An old save without an id gets a fresh random one.
        stationId = tag.hasUUID("StationId") ? tag.getUUID("StationId") : UUID.randomUUID();
        storages.clear();
        for (long packed : tag.getLongArray("Storages")) {
            BlockPos pos = BlockPos.of(packed);
            // Duplicate packed positions are dropped.
            if (!storages.contains(pos)) storages.add(pos);
        }
        // Unreachable marks survive only for storages that are still linked.
        unreachableStorage.keySet().retainAll(storages);
        pens.clear();
        for (Tag raw : tag.getList("Pens", Tag.TAG_COMPOUND)) {
            Pen pen = Pen.load((CompoundTag) raw);
            // Pens that fail to load are skipped, and at most MAX_PENS pens are kept.
            if (pen != null && pens.size() < MAX_PENS) pens.add(pen);
        }
        // FlockOrder is replaced only when present. Update packets written with full=false carry
        // no order, so they leave the existing order untouched.
        if (tag.contains("FlockOrder", Tag.TAG_LIST)) {
            flockOrder.clear();
            for (Tag raw : tag.getList("FlockOrder", Tag.TAG_COMPOUND)) {
                if (((CompoundTag) raw).hasUUID("Id")) flockOrder.add(((CompoundTag) raw).getUUID("Id"));
            }
        }
        // Breeding defaults to on when the tag is absent.
        breeding = !tag.contains("Breeding") || tag.getBoolean("Breeding");
        culling = tag.getBoolean("Culling");
        // Math.clamp throws when min exceeds max. The Math.max keeps the upper bound at least 2
        // even if the config maximum is set lower. A missing tag falls back to the config default.
        herdLimit = tag.contains("HerdLimit", Tag.TAG_INT)
                ? Math.clamp(tag.getInt("HerdLimit"), MIN_HERD_LIMIT,
                Math.max(MIN_HERD_LIMIT, ManorfolkConfig.maxHerdLimit()))
                : ManorfolkConfig.defaultHerdLimit();

        int[] flock = tag.getIntArray("Flock");
        // Only a three-entry array is accepted; otherwise the current counts stay.
        if (flock.length == 3) {
            woolly = flock[0];
            sheared = flock[1];
            lambs = flock[2];
        }
        int[] saved = tag.getIntArray("Colours");
        Arrays.fill(colours, 0);
        // A saved array shorter than the dye list leaves the remaining colours at zero, and a
        // longer one is truncated.
        System.arraycopy(saved, 0, colours, 0, Math.min(saved.length, colours.length));

        workers.clear();
        workerLevels.clear();
        workerSupport.clear();
        workerStatus.clear();
        for (Tag raw : tag.getList("Workers", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) raw;
            // Entries without an id cannot be matched to a villager and are skipped.
            if (!entry.hasUUID("Id")) continue;
            UUID id = entry.getUUID("Id");
            workers.put(id, entry.getString("Name"));
            if (entry.contains("Level", Tag.TAG_INT)) {
                workerLevels.put(id, entry.getInt("Level"));
            }
            if (entry.contains("Supported", Tag.TAG_INT)) {
                workerSupport.put(id, entry.getInt("Supported"));
            }
            if (entry.contains("Status", Tag.TAG_STRING)) {
                workerStatus.put(id, entry.getString("Status"));
            }
        }
    }
}
