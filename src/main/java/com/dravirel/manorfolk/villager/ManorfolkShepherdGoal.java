/*
 * Runs one villager's work at its assigned shearing stand as a goal that plans one action, walks
 * to it, performs it and then stops. Every 40 ticks canUse checks the worker, resolves the stand
 * and calls plan, which sets an action and its sheep, dropped item or block target by a fixed
 * priority. tick moves the worker until the target is in reach, waits until it faces the target,
 * then acts once, saves the inventory and calls stop, which allows the next plan 10 ticks later.
 * The static claim map is shared by every instance so two assigned workers do not chase the same
 * sheep, while per-goal maps skip unreachable targets for 200 ticks after failedPath. Inventory
 * slot 0 holds shears, slot 1 the knife, and slots CARRY_START to USED_SIZE hold carried goods.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;
import com.dravirel.manorfolk.field.FieldAccessValidator;
import com.dravirel.manorfolk.field.StorageContainerResolver;
import com.dravirel.manorfolk.husbandry.Pen;
import com.dravirel.manorfolk.item.ShepherdsKnifeItem;
import com.dravirel.manorfolk.registry.ManorfolkItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

// Drives the shepherd through shearing, culling, feed-based breeding, wool
// collection, supply retrieval, tool repair, and deliveries.
public final class ManorfolkShepherdGoal extends Goal implements WorkerStationaryWork {
    /** Persistent-data key recording which worker fed a sheep. */
    public static final String FED_BY_TAG = "ManorfolkFedBy";
    /**
     * Wheat requested per fetch by planBreeding; takeSupplies moves up to this many, gathered
     * across matching container slots.
     */
    static final int WHEAT_STOCK = 8;

    /**
     * Each run carries exactly one action, which picks the reach test, path, held item, status and
     * final step in tick.
     */
    private enum Action { SHEAR, CULL, FEED, PICKUP, DEPOSIT, SUPPLIES, REPAIR }

    /**
     * Static sheep UUID to worker UUID claims shared by all goal instances; a claim counts only
     * while its worker is still assigned to the same station, so claims left by released workers
     * do not block others.
     */
    private static final Map<UUID, UUID> SHEEP_CLAIMS = new HashMap<>();

    private final Villager worker;
    /**
     * Cached by canUse; canContinueToUse compares it by identity with a fresh lookup, so a
     * reloaded or replaced stand ends the run.
     */
    private ShearingStandBlockEntity station;
    private Action action;
    /**
     * Block the worker heads for in storage, repair and pickup runs; canUse does not clear it, so
     * stop and failedPath may see the previous run's value.
     */
    private BlockPos target;
    private Sheep sheep;
    private ItemEntity drop;
    /**
     * Item, count and preferred slot to take in a SUPPLIES run; supplySlot stays -1 except when
     * planShears records the exact slot.
     */
    private Item supply;
    private int supplyAmount;
    private int supplySlot = -1;
    /**
     * Countdown of in-reach ticks before acting: start sets 10, and opening storage resets it to
     * 30.
     */
    private int delay;
    /**
     * Ticks spent out of reach in this approach; above 1200 the target is given up through
     * failedPath.
     */
    private int travelTicks;
    /**
     * Null paths built during this run; the third one fails the target. Only start resets it, not
     * a later successful path.
     */
    private int pathFailures;
    /**
     * Counts ticks while chasing a sheep so a fresh path is built every 10th tick as the animal
     * moves.
     */
    private int repath;
    private int shearTicks;
    /**
     * Game time before which canUse refuses to plan.
     */
    private long nextPlan;
    /**
     * Game time the shearing animation began, or -1 when none is running.
     */
    private long shearStarted = -1L;
    /**
     * Set once this goal opened the storage animation, so stop knows to close it.
     */
    private boolean storageOpen;
    /**
     * Squared reach to a sheep, about 2.6 blocks (2.6 × 2.6 = 6.76), used with a vertical gap
     * under 1.5 blocks.
     */
    private static final double REACH_SQUARED = 6.760000000000001;
    /**
     * Set each tick from the reach test and reported by workingInPlace.
     */
    private boolean inPlace;
    private boolean repairing;
    /**
     * Reason the last planRepair could not proceed; plan shows it only when no other problem was
     * found.
     */
    private WorkerStatus repairProblem;
    /**
     * Values are expiry game times; plan purges entries whose time has passed, so a sheep or block
     * is skipped for 200 ticks.
     */
    private final Map<UUID, Long> unreachableSheep = new HashMap<>();
    private final Map<BlockPos, Long> unreachable = new HashMap<>();
    /**
     * A true result from its tick is treated as a stuck path toward block targets.
     */
    private final WorkerPathProgress pathProgress = new WorkerPathProgress();

    public ManorfolkShepherdGoal(Villager worker) {
        this.worker = worker;
        // Claiming move, look, jump and target flags keeps other goals that need any of these from
        // running alongside this one.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP, Flag.TARGET));
    }

    /**
     * True only while an action is assigned and the last tick found the worker within reach of it.
     */
    @Override
    public boolean workingInPlace() { return inPlace && action != null; }

    private ServerLevel level() { return (ServerLevel) worker.level(); }
    private UUID id() { return worker.getUUID(); }
    /**
     * Sleeping or night: plan then allows only deliveries, and canContinueToUse lets only a
     * DEPOSIT run go on.
     */
    private boolean night() { return worker.isSleeping() || worker.level().isNight(); }
    private void status(WorkerStatus value) { WorkerStatusManager.set(worker, value); }

    /**
     * Checked by canUse and again on every tick by canContinueToUse, so any failure here
     * interrupts the running action. Missing assignment or hire, pending release and trading fail
     * silently; unpaid and missing bed set a status to show why; the last check excludes a worker
     * that is hurt, has a target or is panicking, hiding or raiding.
     */
    private boolean eligible() {
        if (!worker.isAlive() || worker.isBaby() || !ShepherdAssignmentManager.hasAssignment(worker)
                || !WorkerEmploymentManager.isHired(worker) || WorkerReleaseManager.isPending(worker) || worker.isTrading())
            return false;
        if (!WorkerEmploymentManager.canWork(worker)) { status(WorkerStatus.UNPAID); return false; }
        if (!WorkerBedAssignmentManager.meetsBedRequirementForWork(worker)) {
            status(WorkerStatus.MISSING_BED);
            return false;
        }
        return worker.hurtTime == 0 && worker.getTarget() == null
                && !worker.getBrain().isActive(Activity.PANIC)
                && !worker.getBrain().isActive(Activity.HIDE)
                && !worker.getBrain().isActive(Activity.RAID);
    }

    /**
     * Returns null when the assignment is missing, in another dimension or in an unloaded chunk,
     * or when the block there is not a stand with the assigned station id, so a different stand
     * placed at the same position is not used.
     */
    private ShearingStandBlockEntity station() {
        var ref = ShepherdAssignmentManager.getAssignment(worker).orElse(null);
        if (ref == null || !ref.dimension().equals(worker.level().dimension()) || !worker.level().hasChunkAt(ref.pos()))
            return null;
        return worker.level().getBlockEntity(ref.pos()) instanceof ShearingStandBlockEntity current
                && current.getStationId().equals(ref.stationId()) ? current : null;
    }

    @Override
    public boolean canUse() {
        // Client-side copies never plan; only the server drives this goal.
        if (worker.level().isClientSide() || !eligible()) return false;
        if (worker.level().getGameTime() < nextPlan) return false;
        // The next time is set before planning, so a failed plan also waits 40 ticks (two seconds)
        // before retrying.
        nextPlan = worker.level().getGameTime() + 40L;
        station = station();
        if (station == null) { status(WorkerStatus.WAITING_FOR_SHEEP); return false; }
        // Clears the last run's choices so a plan that picks a new action cannot inherit a stale
        // sheep, drop or supply.
        action = null; sheep = null; drop = null; supply = null; supplySlot = -1; repairing = false;
        if (!plan()) return false;
        // The claim is recorded only when the plan picked a sheep.
        if (sheep != null) SHEEP_CLAIMS.put(sheep.getUUID(), id());
        updateStatus();
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Keeps running while an action is set, the worker stays eligible, the stand is the same
        // object and it is day, except that a deposit may finish at night.
        return action != null && eligible() && station() == station && (!night() || action == Action.DEPOSIT);
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void start() {
        worker.stopRiding();
        WorkerSocialManager.forget(worker);
        worker.setCanPickUpLoot(false);
        // Animal actions and anvil work wait these 10 in-reach ticks before acting; storage work
        // resets the wait when the container opens.
        delay = 10;
        travelTicks = pathFailures = repath = 0;
        storageOpen = false;
        shearStarted = -1L;
        // Drops any path the brain started so the goal builds its own path in tick.
        worker.getNavigation().stop();
    }

    @Override
    public void stop() {
        // The two-argument remove drops the claim only if it still belongs to this worker.
        if (sheep != null) SHEEP_CLAIMS.remove(sheep.getUUID(), id());
        WorkerShearing.cancel(worker);
        WorkerAnvilWork.cancel(worker);
        shearStarted = -1L;
        // The chunk check keeps closing the storage animation from touching an unloaded block.
        if (storageOpen && target != null && worker.level().hasChunkAt(target))
            WorkerStorageAnimationManager.closeForWorker(level(), target, id());
        storageOpen = false;
        action = null; sheep = null; drop = null; inPlace = false;
        worker.getNavigation().stop();
        WorkerWorkAttention.release(worker);
        WorkerHeldItemManager.show(worker, ItemStack.EMPTY);
        // Replaces only active-work statuses, so a problem status set earlier in the tick is kept;
        // failedPath sets its own status after this call.
        if (WorkerStatusManager.get(worker).isActiveWork())
            status(night() ? WorkerStatus.RESTING : WorkerStatus.WAITING_FOR_SHEEP);
        // Shorter cooldown than canUse's own 40 ticks, so the worker chains actions quickly.
        nextPlan = worker.level().getGameTime() + 10L;
    }

    // Inventory and plan selection.
    private ItemStack shears() { return WorkerInventoryManager.get(id()).getItem(0); }
    /**
     * Slot 0 counts as shears only when it holds a ShearsItem; other items there do not.
     */
    private boolean hasShears() { return shears().getItem() instanceof ShearsItem; }

    static boolean woolItem(ItemStack stack) { return stack.is(ItemTags.WOOL); }
    /**
     * Wool-tagged items plus raw and cooked mutton are the goods this goal picks up, collects and
     * delivers.
     */
    static boolean penDrop(ItemStack stack) {
        return woolItem(stack) || stack.is(Items.MUTTON) || stack.is(Items.COOKED_MUTTON);
    }
    private Predicate<ItemStack> deliverable() {
        return ManorfolkShepherdGoal::penDrop;
    }
    private ItemStack knife() { return WorkerInventoryManager.get(id()).getItem(1); }
    /**
     * Slot 1 counts as a knife only when it holds the shepherd's knife item.
     */
    private boolean hasKnife() { return knife().getItem() instanceof ShepherdsKnifeItem; }

    /**
     * Sums carry-slot stack counts except wheat, so the breeding stock never uses carry capacity;
     * 10 wool plus 8 wheat counts as 10.
     */
    private int carried() {
        SimpleContainer inventory = WorkerInventoryManager.get(id());
        int total = 0;
        for (int slot = WorkerInventoryManager.CARRY_START; slot < WorkerInventoryManager.USED_SIZE; slot++) {
            var stack = inventory.getItem(slot);
            if (!stack.is(Items.WHEAT)) total += stack.getCount();
        }
        return total;
    }

    /**
     * Clamped at zero so a worker over capacity, such as after a level change, reports no room
     * instead of a negative amount.
     */
    private int carryRoom() {
        return Math.max(0, ShepherdLevels.carryCapacity(worker) - carried());
    }

    private int wheat() { return WorkerInventoryManager.count(id(), Items.WHEAT); }
    private boolean hasDelivery() {
        return WorkerDelivery.hasItems(WorkerInventoryManager.get(id()), WorkerInventoryManager.CARRY_START,
            WorkerInventoryManager.USED_SIZE, deliverable());
    }

    /**
     * Null for a null position or an unloaded chunk; otherwise the resolver's result for the
     * loaded block.
     */
    private Container container(BlockPos pos) {
        return pos == null || !level().hasChunkAt(pos) ? null : StorageContainerResolver.resolveLoaded(level(), pos);
    }

    /**
     * Drops positions marked unreachable or without a container. The plan methods call
     * container(pos) on these results without a null check, relying on this filter having run in
     * the same tick.
     */
    private List<BlockPos> usableStorages() {
        station.pruneMissingStorage();
        var usable = new ArrayList<BlockPos>();
        for (var pos : station.storages())
            if (!unreachable.containsKey(pos) && container(pos) != null) usable.add(pos);
        return usable;
    }

    /**
     * Plain containers allow any slot. A sided container must expose the slot on its top face and
     * allow taking its current stack through that face.
     */
    private static boolean extractable(Container container, int slot) {
        return !(container instanceof WorldlyContainer sided) ||
                Arrays.stream(sided.getSlotsForFace(Direction.UP)).anyMatch(s -> s == slot)
                        && sided.canTakeItemThroughFace(slot, container.getItem(slot), Direction.UP);
    }

    private boolean plan() {
        long now = level().getGameTime();
        // Purges expired unreachable marks before choosing, so targets become eligible again after
        // their 200 ticks.
        unreachable.entrySet().removeIf(e -> e.getValue() <= now);
        unreachableSheep.entrySet().removeIf(e -> e.getValue() <= now);
        List<BlockPos> storages = usableStorages();
        // Reports STORAGE_UNREACHABLE when any linked storage is only marked unreachable,
        // otherwise MISSING_STORAGE.
        if (storages.isEmpty()) {
            boolean blocked = station.storages().stream().anyMatch(unreachable::containsKey);
            status(blocked ? WorkerStatus.STORAGE_UNREACHABLE : WorkerStatus.MISSING_STORAGE);
            return false;
        }
        if (night()) {
            if (hasDelivery()) return planDelivery(storages);
            status(WorkerStatus.RESTING);
            return false;
        }
        // By day, tool repair is the first priority, ahead of every pen task.
        if (planRepair(storages)) return true;
        // Without a ready pen the worker can only empty its goods; otherwise the status tells
        // whether pens are absent or merely not ready.
        if (!station.hasReadyPen()) {
            if (hasDelivery()) return planDelivery(storages);
            status(station.pens().isEmpty() ? WorkerStatus.NO_PEN : WorkerStatus.PEN_PROBLEM);
            return false;
        }
        var tended = station.tended();

        // Loose drops in a ready pen come before shearing, so fresh wool is collected first.
        if (planPickup()) return true;
        var problem = WorkerStatus.WAITING_FOR_SHEEP;
        // Shearing is considered only with carry room; with none and deliverable goods, the next
        // line sends the worker to deliver instead.
        Sheep shearable = carryRoom() > 0 ? nearest(tended, Sheep::readyForShearing) : null;
        if (carryRoom() <= 0 && hasDelivery()) return planDelivery(storages);
        if (shearable != null) {
            // With shears in hand the sheep is sheared; otherwise a trip to fetch shears is tried,
            // and failing that MISSING_SHEARS is remembered while planning goes on to culling.
            if (hasShears()) { sheep = shearable; action = Action.SHEAR; return true; }
            if (planShears(storages)) return true;
            problem = WorkerStatus.MISSING_SHEARS;
        }
        // Culling also needs carry room, since mutton may drop.
        Sheep cull = carryRoom() > 0 ? station.nextToCull() : null;
        if (cull != null && !unreachableSheep.containsKey(cull.getUUID())) {
            UUID claim = SHEEP_CLAIMS.get(cull.getUUID());
            // The sheep is taken when unclaimed, claimed by this worker, or claimed by a worker no
            // longer assigned to the station.
            if (claim == null || claim.equals(id()) || !station.getAssignedWorkerIds().contains(claim)) {
                if (hasKnife()) { sheep = cull; action = Action.CULL; return true; }
                if (planKnife(storages)) return true;
                // A missing knife is reported only when no missing-shears problem was found first.
                if (problem == WorkerStatus.WAITING_FOR_SHEEP) problem = WorkerStatus.MISSING_KNIFE;
            }
        }
        // Breeding runs only when the stand enables it and after shearing and culling found
        // nothing to do.
        if (station.breeding() && planBreeding(storages, tended)) return true;
        if (hasDelivery()) return planDelivery(storages);
        // The repair problem is shown only when nothing more specific was found.
        status(problem == WorkerStatus.WAITING_FOR_SHEEP && repairProblem != null
                ? repairProblem : problem);
        return false;
    }

    /** Plans an anvil trip, or fetching repair material first, when a tool needs repair. */
    private boolean planRepair(List<BlockPos> storages) {
        // Cleared first so a stale reason is not shown once repair is no longer needed.
        repairProblem = null;
        if (!WorkerToolMaintenanceManager.needsRepair(worker)) return false;
        BlockPos anvil = WorkerToolMaintenanceManager.findAnvil(level(), station.getBlockPos());
        if (anvil == null || unreachable.containsKey(anvil)) {
            repairProblem = WorkerStatus.NEEDS_ANVIL;
            return false;
        }
        // Carried material is enough to walk straight to the anvil.
        if (WorkerToolMaintenanceManager.carriedMaterials(worker) > 0) {
            target = anvil; action = Action.REPAIR; return true;
        }
        // The first storage holding a usable material slot is chosen.
        for (BlockPos pos : storages) {
            Container container = container(pos);
            int slot = WorkerToolMaintenanceManager.materialSlot(worker, container);
            if (slot < 0) continue;
            // When one unit of the material cannot fit, carried goods are delivered first if any;
            // otherwise the worker reports a full load.
            if (!WorkerInventoryManager.canAdd(id(), container.getItem(slot).copyWithCount(1))) {
                if (hasDelivery()) return planDelivery(storages);
                repairProblem = WorkerStatus.CARRY_FULL;
                return false;
            }
            supply = container.getItem(slot).getItem();
            // Requests as many units as the tool needs; repairing makes updateStatus show
            // REPAIRING_TOOL instead of COLLECTING_SUPPLIES.
            supplyAmount = WorkerToolMaintenanceManager.materialsNeeded(
                    WorkerToolMaintenanceManager.repairTool(worker));
            target = pos; action = Action.SUPPLIES; repairing = true; return true;
        }
        repairProblem = WorkerStatus.MISSING_REPAIR_MATERIAL;
        return false;
    }

    /**
     * Skips sheep that fail the filter, are marked unreachable, or are claimed by another worker
     * still assigned here; compares squared distances, so on a tie the earlier sheep in the list
     * wins.
     */
    private Sheep nearest(List<Sheep> flock, Predicate<Sheep> wanted) {
        Sheep best = null;
        double bestDistance = Double.MAX_VALUE;
        for (var candidate : flock) {
            if (!wanted.test(candidate) || unreachableSheep.containsKey(candidate.getUUID())) continue;
            UUID claim = SHEEP_CLAIMS.get(candidate.getUUID());
            if (claim != null && !claim.equals(id()) && station.getAssignedWorkerIds().contains(claim)) continue;
            double distance = worker.distanceToSqr(candidate);
            if (distance < bestDistance) { bestDistance = distance; best = candidate; }
        }
        return best;
    }

    /** Targets the nearest collectable drop lying inside a ready pen. */
    private boolean planPickup() {
        if (carryRoom() <= 0) return false;
        List<ItemEntity> drops = new ArrayList<>();
        for (Pen pen : station.pens()) {
            // Skips pens not ready or without bounds; the search box grows by one block and
            // pen.contains then keeps only items inside the pen itself.
            if (!pen.ready() || pen.bounds == null) continue;
            drops.addAll(level().getEntitiesOfClass(ItemEntity.class,
                    pen.bounds.inflate(1.0D, 1.0D, 1.0D),
                    item -> item.isAlive() && !item.hasPickUpDelay() && item.onGround()
                            && penDrop(item.getItem()) && pen.contains(item)
                            && WorkerInventoryManager.canAdd(id(), item.getItem())
                            && !unreachable.containsKey(item.blockPosition())));
        }
        // Sorting by squared distance puts the nearest drop first.
        drops.sort(Comparator.comparingDouble(worker::distanceToSqr));
        if (drops.isEmpty()) return false;
        drop = drops.getFirst();
        target = drop.blockPosition();
        action = Action.PICKUP;
        return true;
    }

    /**
     * Only an empty slot 0 triggers a fetch; any other item there blocks it. Picks the shears with
     * the most durability left, counting unbreakable ones as best: 238 left beats 100. bestLeft
     * starts at -1 so any shears qualify, and the first slot wins ties.
     */
    private boolean planShears(List<BlockPos> storages) {
        if (!shears().isEmpty()) return false;
        BlockPos bestPos = null;
        int bestSlot = -1;
        int bestLeft = -1;
        for (BlockPos pos : storages) {
            Container container = container(pos);
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                ItemStack stack = container.getItem(slot);
                if (stack.getItem() instanceof ShearsItem && extractable(container, slot)) {
                    int left = stack.isDamageableItem()
                            ? stack.getMaxDamage() - stack.getDamageValue()
                            : Integer.MAX_VALUE;
                    if (left > bestLeft) { bestLeft = left; bestPos = pos; bestSlot = slot; }
                }
            }
        }
        if (bestPos == null) return false;
        supply = container(bestPos).getItem(bestSlot).getItem();
        // The exact slot is recorded so takeSupplies can take these shears if the stack is still
        // there.
        supplySlot = bestSlot;
        supplyAmount = 1;
        target = bestPos;
        action = Action.SUPPLIES;
        return true;
    }

    /**
     * Decides whether feeding may start a new pair and, if wheat is carried, picks the nearest
     * ready sheep; otherwise it plans a wheat fetch.
     */
    private boolean planBreeding(List<BlockPos> storages, List<Sheep> tended) {
        List<Sheep> herd = station.herd();
        // Ready means adult, with no breeding cooldown (age 0) and not already in love.
        List<Sheep> ready = tended.stream()
                .filter(animal -> !animal.isBaby() && animal.getAge() == 0 && !animal.isInLove()).toList();
        long waiting = herd.stream().filter(Animal::isInLove).count();
        // Every pair already in love will add one lamb to the herd.
        int expected = herd.size() + (int) ((waiting + 1L) / 2L);
        // An odd count in love means one sheep still waits for a partner.
        boolean partnerNeeded = tended.stream().filter(Animal::isInLove).count() % 2L == 1L;
        // When a partner is needed, one ready sheep is enough and the herd limit is not checked;
        // otherwise the herd after one more lamb must stay within the limit (12 + 1 ≤ limit in the
        // example) and two sheep must be ready.
        if (partnerNeeded ? ready.isEmpty()
                : (expected + 1 > station.herdLimit() || ready.size() < 2)) return false;
        // With no wheat the first storage slot holding extractable wheat is the target, provided
        // one wheat fits; no status is set when none is found.
        if (wheat() == 0) {
            // Fetch a stock of wheat from storage before feeding.
            for (BlockPos pos : storages) {
                Container container = container(pos);
                for (int slot = 0; slot < container.getContainerSize(); slot++)
                    if (container.getItem(slot).is(Items.WHEAT) && extractable(container, slot)
                            && WorkerInventoryManager.canAdd(id(), new ItemStack(Items.WHEAT))) {
                        supply = Items.WHEAT;
                        supplyAmount = WHEAT_STOCK;
                        target = pos;
                        action = Action.SUPPLIES;
                        return true;
                    }
            }
            return false;
        }
        // Any ready sheep qualifies; nearest applies only the reach and claim checks.
        Sheep next = nearest(ready, animal -> true);
        if (next == null) return false;
        sheep = next;
        action = Action.FEED;
        return true;
    }

    /**
     * The first storage that can take the carried goods wins; if none can, the status shows
     * STORAGE_FULL.
     */
    private boolean planDelivery(List<BlockPos> storages) {
        var inventory = WorkerInventoryManager.get(id());
        for (BlockPos pos : storages) {
            if (WorkerDelivery.canDeliver(inventory, WorkerInventoryManager.CARRY_START,
                    WorkerInventoryManager.USED_SIZE, container(pos), deliverable())) {
                target = pos;
                action = Action.DEPOSIT;
                return true;
            }
        }
        status(WorkerStatus.STORAGE_FULL);
        return false;
    }

    private void updateStatus() {
        // The switch covers every action, so each planned run shows a matching work status.
        status(switch (action) {
            case SHEAR -> WorkerStatus.SHEARING;
            case CULL -> WorkerStatus.CULLING;
            case FEED -> WorkerStatus.FEEDING_FLOCK;
            case PICKUP -> WorkerStatus.COLLECTING_WOOL;
            case DEPOSIT -> WorkerStatus.DEPOSITING;
            case SUPPLIES -> repairing ? WorkerStatus.REPAIRING_TOOL : WorkerStatus.COLLECTING_SUPPLIES;
            case REPAIR -> WorkerStatus.REPAIRING_TOOL;
        });
    }

    @Override
    public void tick() {
        if (action == null) return;
        // Shear, feed and cull target a moving sheep rather than a block, which changes the reach
        // test, the path and the look point below.
        boolean animal = action == Action.SHEAR || action == Action.FEED || action == Action.CULL;
        // Any change that would make the action invalid, such as the sheep dying, leaving a ready
        // pen, being sheared, falling in love or losing cull permission, or the tool being gone,
        // ends the run at once.
        if (animal && (sheep == null || !sheep.isAlive() || !station.inReadyPen(sheep)
                || action == Action.SHEAR && (!sheep.readyForShearing() || !hasShears())
                || action == Action.FEED && (sheep.isInLove() || sheep.getAge() != 0 || wheat() == 0)
                || action == Action.CULL && (!station.mayCull(sheep) || !station.culling() || !hasKnife()))) { stop(); return; }
        // A pickup ends when the item is gone or the load is full.
        if (action == Action.PICKUP && (drop == null || !drop.isAlive() || carryRoom() <= 0)) { stop(); return; }
        // A repair ends if the anvil's chunk unloads or the block is no longer an anvil.
        if (action == Action.REPAIR && (!level().hasChunkAt(target)
                || !WorkerToolMaintenanceManager.isAnvil(level().getBlockState(target)))) {
            stop(); return;
        }
        // Storage actions end if the chunk unloads or the stand no longer links this storage.
        if (!animal && action != Action.PICKUP && action != Action.REPAIR
                && (!level().hasChunkAt(target) || !station.isLinkedStorage(target))) {
            stop(); return;
        }

        // Clearing the brain's walk and look targets keeps the villager's own behaviors from
        // steering against this goal.
        worker.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        worker.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        worker.getBrain().eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        // Runs every tick, so pen drops the worker passes are taken on any action.
        collectTouchedWool();
        // Looks at 70% of the sheep's height, near its head.
        Vec3 look = animal ? sheep.position().add(0.0D, sheep.getBbHeight() * 0.7D, 0.0D)
                : action == Action.PICKUP ? drop.position() : Vec3.atCenterOf(target);
        boolean reached = switch (action) {
            // A sheep is in reach within about 2.6 blocks with less than 1.5 blocks of vertical
            // gap.
            case SHEAR, CULL, FEED -> worker.distanceToSqr(sheep) <= REACH_SQUARED
                    && Math.abs(worker.getY() - sheep.getY()) < 1.5D;
            case PICKUP -> WorkerItemPickup.canPickUp(worker, drop);
            case REPAIR -> WorkerAnvilWork.atAnvil(worker, target);
            default -> FieldAccessValidator.isAtStorageInteractionPosition(worker, target);
        };
        inPlace = reached;
        // Shears show while walking; wheat and knife only once in reach; anvil work shows whatever
        // WorkerAnvilWork chooses for the tool.
        WorkerHeldItemManager.show(worker,
                action == Action.SHEAR ? shears()
                        : action == Action.FEED && reached ? new ItemStack(Items.WHEAT)
                        : action == Action.CULL && reached ? knife()
                        : action == Action.REPAIR
                        ? WorkerAnvilWork.held(worker,
                        WorkerToolMaintenanceManager.repairTool(worker)) : ItemStack.EMPTY);
        WorkerWorkAttention.focus(worker, look, reached);
        if (!reached) {
            // Leaving reach cancels the shearing animation, and a later arrival restarts its full
            // timer.
            if (shearStarted >= 0L) { WorkerShearing.cancel(worker); shearStarted = -1L; }
            // While stepping onto the anvil spot, time still counts toward the 1200-tick limit but
            // no path is built.
            if (action == Action.REPAIR && WorkerAnvilWork.stepIn(worker, target)) {
                if (++travelTicks > 1_200) failedPath();
                return;
            }
            // 1200 ticks is one minute of travel; block targets also fail early when the path
            // tracker reports no progress.
            if (++travelTicks > 1_200 || (!animal && pathProgress.tick(worker, target))) { failedPath(); return; }
            // Paths are rebuilt when navigation finishes, and every 10th tick while chasing a
            // sheep because it keeps moving.
            if (worker.getNavigation().isDone() || animal && ++repath % 10 == 0) {
                Path path = switch (action) {
                    case SHEAR, CULL, FEED -> worker.getNavigation().createPath(sheep, 1);
                    case PICKUP -> WorkerItemPickup.path(worker, drop);
                    case REPAIR -> WorkerAnvilWork.path(worker, target);
                    default -> FieldAccessValidator.createStoragePath(worker, target);
                };
                if (path == null) { if (++pathFailures >= 3) failedPath(); return; }
                // 0.55 is the walking speed passed to the navigator for every target.
                worker.getNavigation().moveTo(path, 0.55D);
            }
            return;
        }

        // Resetting here makes the one-minute limit apply to each approach, not the whole run.
        travelTicks = 0;
        worker.getNavigation().stop();
        if (animal) {
            // The sheep stops and faces the worker so it stays in reach while the action
            // completes.
            sheep.getNavigation().stop();
            sheep.getLookControl().setLookAt(worker, 10.0F, 10.0F);
        }
        // Acting waits until the worker faces the look point.
        if (!WorkerWorkAttention.isFacing(worker, look)) return;
        if (action == Action.SHEAR) { tickShearing(); return; }
        if (action == Action.REPAIR) {
            // The anvil job starts after the initial delay; WorkerAnvilWork.tick returning true
            // marks it done, then the repair is applied and the run ends.
            if (!WorkerAnvilWork.active(worker)) {
                if (--delay > 0) return;
                WorkerAnvilWork.start(worker, target,
                        WorkerToolMaintenanceManager.repairTool(worker));
                return;
            }
            if (!WorkerAnvilWork.tick(worker, level(), target)) return;
            WorkerAnvilWork.cancel(worker);
            WorkerToolMaintenanceManager.repairAtAnvil(worker, level(), target);
            WorkerInventoryManager.save(id());
            stop();
            return;
        }
        // Opening happens once per run; the 30-tick delay gives the storage animation time to play
        // before items move.
        if ((action == Action.DEPOSIT || action == Action.SUPPLIES) && !storageOpen) {
            WorkerStorageAnimationManager.openForWorker(level(), target, id());
            storageOpen = true;
            delay = 30;
            station.reportStorageReached(target);
        }
        // Cull and feed use the 10-tick delay set in start, storage work the 30 set above.
        if (--delay > 0) return;
        switch (action) {
            case CULL -> cull();
            case FEED -> feed();
            case DEPOSIT -> WorkerDelivery.deliver(WorkerInventoryManager.get(id()), WorkerInventoryManager.CARRY_START,
                        WorkerInventoryManager.USED_SIZE, container(target), deliverable());
            case SUPPLIES -> takeSupplies();
            default -> { }
        }
        // Saving and stopping after every action means one run performs exactly one action.
        WorkerInventoryManager.save(id());
        stop();
    }

    /** Plays the timed shearing animation, then shears once it has run its length. */
    private void tickShearing() {
        long now = level().getGameTime();
        if (shearStarted < 0L) {
            // The first in-reach tick starts the timer; the duration comes from the supported
            // level and the quick-shears skill chance.
            shearStarted = now;
            shearTicks = ShepherdLevels.shearTicks(ShepherdLevels.supportedLevel(worker),
                    ShepherdSkill.QUICK_SHEARS.chancePercent(
                            ShepherdSkill.rank(worker, ShepherdSkill.QUICK_SHEARS)));
            WorkerShearing.start(worker, shearTicks);
        }
        long age = now - shearStarted;
        // Each snip plays a wool sound and four particles colored like the sheep's wool block.
        if (WorkerShearing.snipsAt(age)) {
            level().playSound(null, sheep.blockPosition(), SoundEvents.WOOL_HIT,
                    SoundSource.NEUTRAL, 0.5F, 1.3F + worker.getRandom().nextFloat() * 0.2F);
            Vec3 at = sheep.position().add(0.0D, sheep.getBbHeight() * 0.8D, 0.0D);
            level().sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    woolBlock(sheep).defaultBlockState()), at.x, at.y, at.z, 4,
                    0.2D, 0.1D, 0.2D, 0.02D);
        }
        // Shearing happens only after the full duration has passed in reach.
        if (age >= shearTicks) { shear(); WorkerInventoryManager.save(id()); stop(); }
    }

    /**
     * Builds the wool block id from the dye name in the default namespace: a red sheep gives
     * red_wool.
     */
    private static Block woolBlock(Sheep sheep) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(
                sheep.getColor().getName() + "_wool"));
    }

    /** Mentor bonus percent for this worker at the current station. */
    private int mentorPercent() {
        return ShepherdLevels.mentorBonusPercent(worker, level(), station);
    }

    /**
     * Shears the sheep, may add bonus fleece, wears the shears and awards progress.
     */
    private void shear() {
        ItemStack shears = shears();
        WorkerHeldItemManager.swing(worker, shears);
        DyeColor own = sheep.getColor();
        // A white sheep may be recolored to a random rainbow color just for the shear, so the
        // dropped and bonus wool take that color; the original color is restored after.
        boolean rainbow = own == DyeColor.WHITE
                && WorkerSkillManager.roll(worker, ShepherdSkill.RAINBOW_FLEECE);
        if (rainbow) sheep.setColor(ShepherdSkill.RAINBOW.get(worker.getRandom()
                .nextInt(ShepherdSkill.RAINBOW.size())));
        sheep.shear(SoundSource.NEUTRAL);
        // Bonus fleece drops one extra wool item of the current color with a small random push.
        if (WorkerSkillManager.roll(worker, ShepherdSkill.THICK_FLEECE)) {
            var wool = BuiltInRegistries.ITEM.get(
                    ResourceLocation.withDefaultNamespace(sheep.getColor().getName() + "_wool"));
            var extra = sheep.spawnAtLocation(new ItemStack(wool), 1.0F);
            if (extra != null) extra.setDeltaMovement(extra.getDeltaMovement().add(
                    (worker.getRandom().nextFloat() - worker.getRandom().nextFloat()) * 0.1F,
                    worker.getRandom().nextFloat() * 0.05F,
                    (worker.getRandom().nextFloat() - worker.getRandom().nextFloat()) * 0.1F));
        }
        if (rainbow) sheep.setColor(own);
        sheep.gameEvent(GameEvent.SHEAR, worker);
        // Saved percent is the level's wear reduction plus the mentor bonus; only when
        // ManorfolkConfig.wears returns true do the shears take 1 damage.
        int saved = WorkerLevelManager.toolWearReductionPercent(
                ShepherdLevels.supportedLevel(worker)) + mentorPercent();
        if (ManorfolkConfig.wears(worker.getRandom(), saved))
            shears.hurtAndBreak(1, level(), worker, item -> { });
        // Marks the worker inventory changed because the shears stack was damaged in place.
        WorkerInventoryManager.get(id()).setChanged();
        ShepherdLevels.awardShear(worker, mentorPercent());
        station.rememberWorkerLevel(id(), ShepherdLevels.getLevel(worker),
                ShepherdLevels.supportedLevel(worker));
    }

    private void cull() {
        // Rechecked because permission or the knife can change between planning and the end of the
        // delay.
        if (!station.mayCull(sheep) || !hasKnife()) return;
        ItemStack blade = knife();
        WorkerHeldItemManager.swing(worker, blade);
        // Use an overwhelming finite amount so even sheep with raised health die in one hit.
        sheep.hurt(level().damageSources().mobAttack(worker),
                Math.max(100.0F, sheep.getMaxHealth() * 4.0F));
        // If the sheep survives the hit, no drop, wear or reward is given.
        if (sheep.isAlive()) {
            return;
        }
        // The extra mutton is cooked when the sheep was burning.
        if (WorkerSkillManager.roll(worker, ShepherdSkill.BUTCHERS_HAND))
            sheep.spawnAtLocation(new ItemStack(sheep.isOnFire()
                    ? Items.COOKED_MUTTON : Items.MUTTON));
        // The keen-blade skill chance adds to the level and mentor savings before the wear roll.
        int saved = WorkerLevelManager.toolWearReductionPercent(ShepherdLevels.supportedLevel(worker))
                + mentorPercent() + ShepherdSkill.KEEN_BLADE.chancePercent(
                        ShepherdSkill.rank(worker, ShepherdSkill.KEEN_BLADE));
        if (ManorfolkConfig.wears(worker.getRandom(), saved))
            blade.hurtAndBreak(1, level(), worker, item -> { });
        WorkerInventoryManager.get(id()).setChanged();
        ShepherdLevels.awardCull(worker, level(), mentorPercent());
        station.rememberWorkerLevel(id(), ShepherdLevels.getLevel(worker),
                ShepherdLevels.supportedLevel(worker));
        // Recounts the flock after a death.
        station.countFlock();
    }

    /**
     * Same choice as planShears but for the knife, and no slot is recorded: takeSupplies searches
     * again for the most durable knife. The knife is treated as damageable.
     */
    private boolean planKnife(List<BlockPos> storages) {
        if (!knife().isEmpty()) return false;
        BlockPos pos = null; int best = -1;
        for (BlockPos candidate : storages) {
            Container container = container(candidate);
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                var stack = container.getItem(slot);
                if (stack.getItem() instanceof ShepherdsKnifeItem && extractable(container, slot)) {
                    int left = stack.getMaxDamage() - stack.getDamageValue();
                    if (left > best) { best = left; pos = candidate; }
                }
            }
        }
        if (pos == null) return false;
        // Using the registered knife makes takeSupplies follow its knife branch.
        supply = ManorfolkItems.SHEPHERDS_KNIFE.get();
        supplyAmount = 1;
        target = pos;
        action = Action.SUPPLIES;
        return true;
    }

    private void feed() {
        // Does nothing if the sheep cannot fall in love or the wheat is gone.
        if (!sheep.canFallInLove() || WorkerInventoryManager.count(id(), Items.WHEAT) == 0) return;
        // Counted before this sheep falls in love: an odd number of others in love means this
        // feeding completes a pair and earns lamb credit. One other gives a pair; two others do
        // not.
        boolean pair = station.herd().stream().filter(other -> other != sheep && other.isInLove()).count() % 2 == 1;
        WorkerHeldItemManager.swing(worker, new ItemStack(Items.WHEAT));
        WorkerInventoryManager.remove(id(), Items.WHEAT, 1);
        sheep.setInLove(null);
        // Tags the sheep with the feeding worker's UUID.
        sheep.getPersistentData().putUUID(FED_BY_TAG, id());
        sheep.gameEvent(GameEvent.EAT, worker);
        if (pair) {
            ShepherdLevels.awardLamb(worker, mentorPercent());
            station.rememberWorkerLevel(id(), ShepherdLevels.getLevel(worker),
                    ShepherdLevels.supportedLevel(worker));
        }
    }

    // Picks up pen drops already within reach, limited by the remaining carry room.
    private void collectTouchedWool() {
        // Only items the worker can reach, of a pen type, inside a pen and fitting the inventory
        // are taken.
        var touched = level().getEntitiesOfClass(ItemEntity.class,
                WorkerItemPickup.reach(worker.getBoundingBox()),
                item -> WorkerItemPickup.canPickUp(worker, item) && penDrop(item.getItem())
                        && station.inPen(item) && WorkerInventoryManager.canAdd(id(), item.getItem()));
        for (var item : touched) {
            // Room is recomputed for each item because each take lowers it; a stack larger than
            // the room is split to fit.
            int room = carryRoom();
            if (room <= 0) break;
            WorkerItemPickup.take(worker, item,
                    WorkerInventoryManager.add(id(), item.getItem().copyWithCount(
                            Math.min(room, item.getItem().getCount()))));
            WorkerInventoryManager.save(id());
        }
    }

    /**
     * Moves the planned supply from the target container into the worker's inventory; it silently
     * does nothing when the container or supply is gone.
     */
    private void takeSupplies() {
        Container container = container(target);
        if (container == null || supply == null) return;
        // Knife: only into an empty slot 1, choosing the most durable extractable knife; one unit
        // moves and the container is marked changed.
        if (supply instanceof ShepherdsKnifeItem) {
            if (!knife().isEmpty()) return;
            int best = -1; int bestLeft = -1;
            for (int i = 0; i < container.getContainerSize(); i++) {
                var stack = container.getItem(i);
                if (stack.getItem() instanceof ShepherdsKnifeItem && extractable(container, i)) {
                    int left = stack.getMaxDamage() - stack.getDamageValue();
                    if (left > bestLeft) { bestLeft = left; best = i; }
                }
            }
            if (best < 0) return;
            WorkerInventoryManager.get(id()).setItem(1, container.getItem(best).copyWithCount(1));
            container.removeItem(best, 1); container.setChanged(); return;
        }
        if (supply instanceof ShearsItem) {
            if (!shears().isEmpty()) return;
            // Shears: the planned slot is used only if it still holds the same item and is
            // extractable; otherwise the first extractable shears slot is taken, since the loop
            // stops once slot is set.
            int slot = supplySlot >= 0 && supplySlot < container.getContainerSize()
                    && container.getItem(supplySlot).is(supply)
                    && extractable(container, supplySlot) ? supplySlot : -1;
            for (int i = 0; slot < 0 && i < container.getContainerSize(); i++)
                if (container.getItem(i).getItem() instanceof ShearsItem
                        && extractable(container, i)) slot = i;
            if (slot < 0) return;
            WorkerInventoryManager.get(id()).setItem(0, container.getItem(slot).copyWithCount(1));
            container.removeItem(slot, 1); container.setChanged(); return;
        }
        // Other supplies move up to supplyAmount across slots: asking for 8 with stacks of 5 and 6
        // takes 5, then 3. The loop stops when nothing more fits.
        for (int slot = 0; slot < container.getContainerSize() && supplyAmount > 0; slot++) {
            var stack = container.getItem(slot);
            if (stack.is(supply) && extractable(container, slot)) {
                int moved = WorkerInventoryManager.add(id(), stack.copyWithCount(
                        Math.min(supplyAmount, stack.getCount())));
                container.removeItem(slot, moved);
                supplyAmount -= moved;
                if (moved == 0) break;
            }
        }
        container.setChanged();
    }

    /**
     * Marks the sheep, or else the target block, as unreachable for 200 ticks; storage failures
     * are also reported to the stand. stop runs before the status is set, so the unreachable
     * status is not replaced.
     */
    private void failedPath() {
        long until = level().getGameTime() + 200L;
        if (sheep != null) unreachableSheep.put(sheep.getUUID(), until);
        else if (target != null) unreachable.put(target, until);
        boolean storage = action == Action.DEPOSIT || action == Action.SUPPLIES;
        if (storage) station.reportStorageUnreachable(target, until);
        stop();
        status(storage ? WorkerStatus.STORAGE_UNREACHABLE : WorkerStatus.WORK_BLOCK_UNREACHABLE);
    }
}
