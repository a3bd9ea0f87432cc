/*
 * Runs a hired villager through a lumberjack work cycle tied to its assigned chopping-block
 * station. The work covers felling the station's recorded trees log by log, replanting their
 * footprints, gathering forestry drops, carrying goods to linked storages, fetching axes, saws,
 * saplings and repair materials, repairing at an anvil, and sawing logs at a sawhorse. canUse
 * replans at most every 40 ticks: plan() tries a fixed priority list and fills the shared fields
 * action, target, site, supply and their companions. tick() walks the worker into position and
 * performs that one action, and stop() clears per-task state, claims and animations. Chopping
 * repeats stroke after stroke until the tree is done; every other action calls stop() after one
 * unit of work, so the next canUse plans afresh.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.field.FieldAccessValidator;
import com.dravirel.manorfolk.field.StorageContainerResolver;
import com.dravirel.manorfolk.forestry.Sawing;
import com.dravirel.manorfolk.forestry.TreeAccess;
import com.dravirel.manorfolk.forestry.TreeKind;
import com.dravirel.manorfolk.forestry.TreeLeafDecay;
import com.dravirel.manorfolk.forestry.TreeRecognition;
import com.dravirel.manorfolk.forestry.TreeSite;
import com.dravirel.manorfolk.item.HandSawItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ManorfolkLumberjackGoal extends Goal implements WorkerStationaryWork {
    /**
     * Action is the single job chosen by plan(), and a null action means no job. TreePhase fixes
     * the order in which plan() considers trees: ones already being harvested, then ones waiting
     * for saplings, then untouched ones.
     */
    private enum Action { CHOP, PLANT, DEPOSIT, SUPPLIES, PICKUP, REPAIR, SAW }
    private enum TreePhase { RESUME, REPLANT, START }

    private final Villager worker;
    private ChoppingBlockEntity station;
    private TreeSite site;
    private Action action;
    private BlockPos target;
    /**
     * Root of the tree most recently chosen for chopping or for an axe fetch. planTrees sorts it
     * right after the worker's own tree, so work returns to it once the axe arrives.
     */
    private BlockPos preferredTree;
    /**
     * Game time before which canUse will not plan again; set 40 ticks ahead by each plan attempt
     * and 10 ticks ahead by stop().
     */
    private long nextPlan;
    /**
     * Status from the last planRepair when repair was needed but impossible; plan() only reports
     * it when no more specific problem was found.
     */
    private WorkerStatus repairProblem;
    /**
     * Status reported when plan() finds nothing to do; it starts each plan as WAITING_FOR_TREES,
     * and each skipped candidate may overwrite it, so the last one wins.
     */
    private WorkerStatus planProblem;
    private ItemEntity drop;
    /**
     * Item and quantity a SUPPLIES trip should take; supplyAmount is counted down as takeSupplies
     * moves items.
     */
    private Item supply;
    private int supplyAmount;
    /**
     * Countdown in ticks before the in-place work starts: 12 after start, a cancelled stroke or an
     * annoyance, and 30 after opening a storage.
     */
    private int delay;
    /**
     * Ticks spent travelling toward the current target; more than 1200 means failedPath().
     * pathFailures counts null paths, and three of them also mean failedPath().
     */
    private int travelTicks;
    private int pathFailures;
    private boolean storageOpen;
    private final WorkerPathProgress pathProgress = new WorkerPathProgress();
    /**
     * Game time the current axe stroke began, or -1 when no stroke is running; struck records
     * whether this stroke has already landed its hit.
     */
    private long chopStarted = -1L;
    private boolean struck;
    /**
     * Copy of the axe taken when the stroke began, shown in hand until the stroke ends; chopStroke
     * is that stroke's length in ticks.
     */
    private ItemStack chopAxe = ItemStack.EMPTY;
    private int chopStroke = 32;
    /**
     * Whether the worker stood at its work position on the last tick; workingInPlace reports it to
     * WorkerStationaryWork callers.
     */
    private boolean inPlace;
    /**
     * repairSupply and sawSupply mark a SUPPLIES trip as fetching repair material or sawing goods;
     * canContinueToUse lets such trips continue when replanting is switched off.
     */
    private boolean repairSupply;
    private boolean sawingSession;
    /**
     * Sawhorse this worker holds a "sawhorse" claim on across plans; keepSawhorse refreshes the
     * claim while a session lasts and drops it afterwards.
     */
    private BlockPos mySawhorse;
    private boolean sawSupply;
    /**
     * One-count copy of the log chosen for the current SAW action, together with the product it
     * will become.
     */
    private ItemStack sawLog = ItemStack.EMPTY;
    private Sawing.Product sawProduct;
    /**
     * Storage slot picked while planning an axe or saw fetch, or -1; takeSupplies tries this slot
     * first for axes.
     */
    private int supplySlot = -1;
    /**
     * Leaf block being cut to open a path to the trunk. leafCuts caps the cuts at 96, and
     * leafDelay spaces them in ticks.
     */
    private BlockPos leafTarget;
    private int leafCuts;
    private int leafDelay;
    /**
     * Path failures at a tree this worker owns. The count resets when ownership changes, and the
     * third failure gives the tree up.
     */
    private int ownFailures;
    /**
     * Position mapped to the game time when it may be tried again, 200 ticks after a failed path;
     * plan() drops expired entries before using it.
     */
    private final Map<BlockPos, Long> unreachable = new HashMap<>();
    /**
     * Player bumped by the last swing, the time the annoyance ends and the worker's spot when it
     * happened. relocating is set while walking to a new trunk spot afterwards.
     */
    private Player bystander;
    private long annoyedUntil;
    private BlockPos annoyedAt;
    private boolean relocating;

    @Override public boolean workingInPlace() { return inPlace && action != null; }

    /**
     * Damage dealt to a bumped player, with the damage type key looked up in bump().
     * getHolderOrThrow throws if the "manorfolk:axe_bump" type is not present in the damage type
     * registry.
     */
    static final float BYSTANDER_DAMAGE = 2.0f;
    static final ResourceKey<DamageType> AXE_BUMP = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("manorfolk", "axe_bump"));

    /**
     * The MOVE, LOOK, JUMP and TARGET flags make the goal selector hold back other goals that use
     * those controls while this goal runs.
     */
    public ManorfolkLumberjackGoal(Villager worker) {
        this.worker = worker;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP, Flag.TARGET));
    }

    private ServerLevel level() { return (ServerLevel) worker.level(); }
    private UUID id() { return worker.getUUID(); }
    /**
     * A sleeping worker counts as night even during the day.
     */
    private boolean night() { return worker.isSleeping() || worker.level().isNight(); }

    /**
     * Checks run in order, so UNPAID or MISSING_BED is only reported for an assigned, hired,
     * unreleased worker that is not trading. Being hurt, having a target, or panic, hide or raid
     * activity all pause work without touching the status.
     */
    private boolean eligible() {
        if (!worker.isAlive() || worker.isBaby()) return false;
        if (!LumberjackAssignmentManager.hasAssignment(worker)) return false;
        if (!WorkerEmploymentManager.isHired(worker)) return false;
        if (WorkerReleaseManager.isPending(worker)) return false;
        if (worker.isTrading()) return false;
        if (!WorkerEmploymentManager.canWork(worker)) { status(WorkerStatus.UNPAID); return false; }
        if (!WorkerBedAssignmentManager.meetsBedRequirementForWork(worker)) { status(WorkerStatus.MISSING_BED); return false; }
        if (worker.hurtTime != 0 || worker.getTarget() != null) return false;
        return !worker.getBrain().isActive(Activity.PANIC) && !worker.getBrain().isActive(Activity.HIDE) && !worker.getBrain().isActive(Activity.RAID);
    }

    /**
     * Returns null when the assignment is missing, in another dimension or in an unloaded chunk,
     * or when the block entity there carries a different station id, for example after the block
     * was replaced.
     */
    private ChoppingBlockEntity station() {
        LumberjackAssignmentManager.StationAssignment ref = LumberjackAssignmentManager.getAssignment(worker).orElse(null);
        if (ref == null || !ref.dimension().equals(worker.level().dimension()) || !worker.level().hasChunkAt(ref.pos())) return null;
        return worker.level().getBlockEntity(ref.pos()) instanceof ChoppingBlockEntity current && current.getStationId().equals(ref.stationId()) ? current : null;
    }

    @Override
    public boolean canUse() {
        // keepSawhorse runs before the 40-tick gate so the sawhorse claim is refreshed even on
        // ticks that do not plan.
        if (worker.level().isClientSide || !eligible()) return false;
        keepSawhorse();
        if (worker.level().getGameTime() < nextPlan) return false;
        nextPlan = worker.level().getGameTime() + 40L;
        station = station();
        if (station == null) { status(WorkerStatus.WAITING_FOR_TREES); return false; }
        // Per-plan fields are cleared so nothing from the previous action leaks into the new plan.
        action = null;
        site = null;
        drop = null;
        supply = null;
        repairSupply = false;
        sawSupply = false;
        supplySlot = -1;
        boolean planned = plan();
        // Called again after planning because plan() may have ended the sawing session, in which
        // case the sawhorse claim is released here.
        keepSawhorse();
        if (!planned) return false;
        // A tree is claimed under "forestry" and a sawhorse under "sawhorse"; if another worker
        // holds either claim, the plan is dropped and the goal does not start.
        if (site != null && !WorkerTaskClaimManager.claim(level(), site.root, "forestry", id())) { action = null; return false; }
        if (action == Action.SAW && !WorkerTaskClaimManager.claim(level(), target, "sawhorse", id())) { action = null; return false; }
        updateStatus();
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // The station is compared by identity with a fresh lookup, so a replaced station ends the
        // task. Night ends every action except DEPOSIT. The last clause ends PLANT and sapling
        // fetches once replanting is switched off. SUPPLIES with no supply, an axe, repair
        // material or sawing goods continues regardless.
        return action != null && eligible()
                && station() == station
                && (!night() || action == Action.DEPOSIT)
                && (site == null || station.trees().contains(site))
                && (action != Action.PLANT && (action != Action.SUPPLIES || supply == null || supply instanceof AxeItem || repairSupply || sawSupply) || station.replant());
    }

    @Override public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void start() {
        // Loot pickup is turned off; drops reach the inventory through collectTouchedDrops and
        // PICKUP instead.
        worker.stopRiding();
        WorkerSocialManager.forget(worker);
        worker.setCanPickUpLoot(false);
        // Twelve ticks pass before the first in-place step once the worker arrives.
        delay = 12;
        travelTicks = 0;
        pathFailures = 0;
        storageOpen = false;
        chopStarted = -1L;
        struck = false;
        worker.getNavigation().stop();
    }

    @Override
    public void stop() {
        // Chopping, anvil and sawing animations are cancelled and the tree claim is released.
        // keepSawhorse keeps the sawhorse claim only while a sawing session continues.
        WorkerChopping.cancel(worker);
        chopStarted = -1L;
        chopAxe = ItemStack.EMPTY;
        WorkerAnvilWork.cancel(worker);
        WorkerSawing.cancel(worker);
        if (site != null && worker.level() instanceof ServerLevel world) WorkerTaskClaimManager.release(world, site.root, "forestry", id());
        keepSawhorse();
        if (storageOpen && target != null && worker.level().hasChunkAt(target)) WorkerStorageAnimationManager.closeForWorker(level(), target, id());
        storageOpen = false;
        action = null;
        site = null;
        drop = null;
        inPlace = false;
        leafTarget = null;
        bystander = null;
        relocating = false;
        worker.getNavigation().stop();
        WorkerWorkAttention.release(worker);
        WorkerHeldItemManager.show(worker, ItemStack.EMPTY);
        // Only an active-work status is replaced, so problem statuses set during planning remain
        // visible. failedPath calls status again after stop() so its failure status wins.
        if (WorkerStatusManager.get(worker).isActiveWork()) status(night() ? WorkerStatus.RESTING : WorkerStatus.WAITING_FOR_TREES);
        // A stopped task may replan after 10 ticks instead of the usual 40.
        nextPlan = worker.level().getGameTime() + 10L;
    }

    private void status(WorkerStatus value) { WorkerStatusManager.set(worker, value); }

    private boolean storageAction() { return action == Action.DEPOSIT || action == Action.SUPPLIES; }
    private boolean approachLikeStorage() { return storageAction() || action == Action.REPAIR; }

    /**
     * Null when the position is null or its chunk is not loaded.
     */
    private Container container(BlockPos pos) {
        return pos == null || !level().hasChunkAt(pos) ? null : StorageContainerResolver.resolveLoaded(level(), pos);
    }

    /**
     * Drops storages the station no longer has and those marked unreachable; the planning loops
     * then read these containers without further null checks.
     */
    private List<BlockPos> usableStorages() {
        station.pruneMissingStorage();
        List<BlockPos> usable = new ArrayList<>();
        for (BlockPos pos : station.storages()) {
            if (!unreachable.containsKey(pos) && container(pos) != null) usable.add(pos);
        }
        return usable;
    }

    /**
     * Slot 0 of the worker inventory holds the axe and slot 1 the saw; carried goods use slots
     * CARRY_START up to USED_SIZE.
     */
    private ItemStack axe() { return WorkerInventoryManager.get(id()).getItem(0); }

    /**
     * Matches the log, sapling and leaves tags, sticks and apples, plus each TreeKind's own log
     * and sapling items even when those are not tagged.
     */
    public static boolean forestryItem(ItemStack stack) {
        return stack.is(ItemTags.LOGS) || stack.is(ItemTags.SAPLINGS) || stack.is(ItemTags.LEAVES)
                || stack.is(Items.STICK) || stack.is(Items.APPLE)
                || Arrays.stream(TreeKind.values()).anyMatch(k -> stack.is(k.log.asItem()) || stack.is(k.sapling.asItem()));
    }

    /**
     * An owner only blocks this worker while it is still assigned to the station, so trees held by
     * departed workers can be taken over.
     */
    private boolean ownedByOther(TreeSite tree) {
        return tree.owner != null && !tree.owner.equals(id()) && station.getAssignedWorkerIds().contains(tree.owner);
    }

    /**
     * Returns the first tree this worker owns that is being harvested, or awaits planting while
     * replanting is on. Owned trees met before it that are neither get released, while later ones
     * are not visited.
     */
    private TreeSite ownTree() {
        for (TreeSite tree : station.trees()) {
            if (!id().equals(tree.owner)) continue;
            if (tree.harvesting || (tree.awaitingPlanting && station.replant())) return tree;
            release(tree);
        }
        return null;
    }

    /**
     * Claiming or releasing a tree resets ownFailures and tells the station its tree data changed.
     */
    private void own(TreeSite tree) {
        if (!id().equals(tree.owner)) {
            tree.owner = id();
            ownFailures = 0;
            station.treeChanged();
        }
    }

    private void release(TreeSite tree) {
        if (tree.owner != null) {
            tree.owner = null;
            ownFailures = 0;
            station.treeChanged();
        }
    }

    /**
     * First tree awaiting planting that this worker could plant right now; deliverable() uses it
     * to keep that tree's saplings in the inventory.
     */
    private TreeSite plantingSite() {
        if (!station.replant()) return null;
        return station.trees().stream()
                .filter(t -> t.awaitingPlanting && withinTreeLimit(t) && level().hasChunkAt(t.root) && !ownedByOther(t) && !WorkerTaskClaimManager.isClaimedByOther(level(), t.root, "forestry", id()) && plantingProblem(t).isEmpty())
                .findFirst().orElse(null);
    }

    private Predicate<ItemStack> deliverable() {
        // The reserved tree is chosen once when the predicate is built. At night nothing is
        // reserved, so every sapling is delivered.
        TreeSite reserve = night() ? null : plantingSite();
        // Example: with an oak site awaiting planting, oak saplings stay carried while logs,
        // sticks, apples, bone meal and planks go to storage. During a sawing session, raw logs
        // are also kept back for the sawhorse.
        return stack -> (forestryItem(stack) || stack.is(Items.BONE_MEAL) || Sawing.isPlanks(stack))
                && (reserve == null || !stack.is(reserve.kind.sapling.asItem()))
                && (!sawingSession || !Sawing.isRawLog(stack));
    }

    /**
     * Plans the single next action from a fixed priority list and returns true once action and
     * target are set.
     */
    private boolean plan() {
        long now = level().getGameTime();
        unreachable.entrySet().removeIf(e -> e.getValue() <= now);
        List<BlockPos> storages = usableStorages();
        if (storages.isEmpty()) {
            // Distinguishes storages that exist but were recently unreachable from having no
            // storage at all.
            boolean blocked = station.storages().stream().anyMatch(unreachable::containsKey);
            status(blocked ? WorkerStatus.STORAGE_UNREACHABLE : WorkerStatus.MISSING_STORAGE);
            return false;
        }
        planProblem = WorkerStatus.WAITING_FOR_TREES;
        if (night()) {
            // Night ends any sawing session; only deliveries are still made.
            sawingSession = false;
            if (hasDelivery()) return planDelivery(storages);
            status(WorkerStatus.RESTING);
            return false;
        }
        // Priority by day: repair, an ongoing sawing session, trees already being felled, ground
        // drops, replanting, then delivery. Untouched trees come next, and sawing from storage is
        // last.
        if (planRepair(storages)) return true;
        if (sawingSession && planSawing(storages)) return true;
        if (planTrees(storages, TreePhase.RESUME)) return true;
        if (planPickup()) return true;
        if (planTrees(storages, TreePhase.REPLANT)) return true;
        if (hasDelivery()) return planDelivery(storages);
        if (planTrees(storages, TreePhase.START)) return true;
        // Nothing to fell or carry: saw logs from storage.
        if (planSawing(storages)) return true;
        // A repair problem is only shown when no tree candidate produced a more specific status.
        status(planProblem == WorkerStatus.WAITING_FOR_TREES && repairProblem != null ? repairProblem : planProblem);
        return false;
    }

    private ItemStack saw() { return WorkerInventoryManager.get(id()).getItem(1); }

    private boolean hasSaw() { return saw().getItem() instanceof HandSawItem; }

    /**
     * Sums item counts, not stacks, over the carry slots that match.
     */
    private int carried(Predicate<ItemStack> wanted) {
        SimpleContainer inventory = WorkerInventoryManager.get(id());
        int count = 0;
        for (int slot = WorkerInventoryManager.CARRY_START; slot < WorkerInventoryManager.USED_SIZE; slot++) {
            if (wanted.test(inventory.getItem(slot))) count += inventory.getItem(slot).getCount();
        }
        return count;
    }

    /**
     * First carried stack of the given wood's log that Sawing.make can turn into the product;
     * empty if none.
     */
    private ItemStack carriedLog(Sawing.Product product, Item wood) {
        SimpleContainer inventory = WorkerInventoryManager.get(id());
        for (int slot = WorkerInventoryManager.CARRY_START; slot < WorkerInventoryManager.USED_SIZE; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(wood) && !Sawing.make(level(), stack, product).isEmpty()) return stack;
        }
        return ItemStack.EMPTY;
    }

    /**
     * The claim is taken and refreshed on every call during a session. Once the session ends or
     * the worker is no longer hired, it is released and forgotten.
     */
    private void keepSawhorse() {
        if (mySawhorse == null || !(worker.level() instanceof ServerLevel world)) return;
        if (sawingSession && WorkerEmploymentManager.isHired(worker)) {
            WorkerTaskClaimManager.claim(world, mySawhorse, "sawhorse", id());
            // Keep the claim fresh for as long as the sawing session lasts.
            WorkerTaskClaimManager.refresh(world, mySawhorse, "sawhorse", id());
        } else {
            WorkerTaskClaimManager.release(world, mySawhorse, "sawhorse", id());
            mySawhorse = null;
        }
    }

    /**
     * Ends the session and reports whether a delivery of the sawn goods could be planned.
     */
    private boolean endSawing(List<BlockPos> storages) {
        sawingSession = false;
        return hasDelivery() && planDelivery(storages);
    }

    /**
     * Shortfall is target minus stock minus carried; for example a plank target of 64, stock of 40
     * and 8 carried planks gives 16. Sawing.next picks the product from both shortfalls and
     * returns null when neither is needed.
     */
    private boolean planSawing(List<BlockPos> storages) {
        ItemStack plankItem = station.product(true);
        ItemStack strippedItem = station.product(false);
        int plankShort = plankItem.isEmpty() ? 0 : station.plankTarget() - station.plankStock() - carried(stack -> stack.is(plankItem.getItem()));
        int strippedShort = strippedItem.isEmpty() ? 0 : station.strippedTarget() - station.strippedStock() - carried(stack -> stack.is(strippedItem.getItem()));
        Sawing.Product product = Sawing.next(plankShort, strippedShort);
        // Each failure path here returns false outside a session. Inside one, it ends the session
        // and tries to deliver what was sawn.
        if (product == null) return sawingSession && endSawing(storages);
        List<BlockPos> sawhorses = station.sawhorses();
        // The current sawhorse is kept while it is still listed, reachable and not claimed by
        // another worker; otherwise the first free, reachable one is used.
        BlockPos sawhorse = mySawhorse != null && sawhorses.contains(mySawhorse) && !unreachable.containsKey(mySawhorse) && !WorkerTaskClaimManager.isClaimedByOther(level(), mySawhorse, "sawhorse", id())
                ? mySawhorse
                : sawhorses.stream()
                        .filter(pos -> !unreachable.containsKey(pos) && !WorkerTaskClaimManager.isClaimedByOther(level(), pos, "sawhorse", id()))
                        .findFirst().orElse(null);
        if (sawhorse == null) return sawingSession && endSawing(storages);
        if (!sawhorse.equals(mySawhorse)) {
            if (mySawhorse != null) WorkerTaskClaimManager.release(level(), mySawhorse, "sawhorse", id());
            if (!WorkerTaskClaimManager.claim(level(), sawhorse, "sawhorse", id())) return sawingSession && endSawing(storages);
            mySawhorse = sawhorse;
        }
        // A saw is only fetched when slot 1 is empty; any other item sitting there blocks sawing.
        if (!hasSaw()) {
            if (saw().isEmpty()) {
                for (BlockPos pos : storages) {
                    Container container = container(pos);
                    for (int slot = 0; slot < container.getContainerSize(); slot++) {
                        if (container.getItem(slot).getItem() instanceof HandSawItem && extractable(container, slot)) {
                            supply = container.getItem(slot).getItem();
                            supplySlot = slot;
                            supplyAmount = 1;
                            target = pos;
                            action = Action.SUPPLIES;
                            sawSupply = true;
                            sawingSession = true;
                            return true;
                        }
                    }
                }
            }
            return sawingSession && endSawing(storages);
        }
        // Sawing needs at least 4 free carry units; otherwise carried goods are delivered first,
        // or the session ends.
        if (carryRoom() < 4) {
            if (hasDelivery()) return planDelivery(storages);
            sawingSession = false;
            return false;
        }
        ItemStack wanted = ChoppingBlockEntity.logOf(product == Sawing.Product.PLANKS ? station.plankWood() : station.strippedWood());
        ItemStack log = carriedLog(product, wanted.getItem());
        if (log.isEmpty()) {
            // At least one log, and at most the logs still needed or a quarter of the free room.
            // Example: 12 logs needed with 20 free gives min(12, 5) = 5.
            int fetch = Math.max(1, Math.min(Sawing.logsNeeded(plankShort, strippedShort), carryRoom() / 4));
            for (BlockPos pos : storages) {
                Container container = container(pos);
                for (int slot = 0; slot < container.getContainerSize(); slot++) {
                    ItemStack stack = container.getItem(slot);
                    if (stack.is(wanted.getItem()) && extractable(container, slot) && !Sawing.make(level(), stack, product).isEmpty()) {
                        supply = stack.getItem();
                        supplyAmount = fetch;
                        target = pos;
                        action = Action.SUPPLIES;
                        sawSupply = true;
                        sawingSession = true;
                        return true;
                    }
                }
            }
            return sawingSession && endSawing(storages);
        }
        // Only one log is sawn per SAW action; the worker replans after each.
        sawLog = log.copyWithCount(1);
        sawProduct = product;
        target = sawhorse;
        action = Action.SAW;
        sawingSession = true;
        return true;
    }

    /**
     * Rechecks that the saw and one chosen log are still present, since the inventory may have
     * changed during the sawing animation.
     */
    private void finishSawing() {
        if (sawLog.isEmpty() || !hasSaw() || WorkerInventoryManager.count(id(), sawLog.getItem()) < 1) return;
        LumberjackLevels.awardSawn(worker, level(), LumberjackLevels.mentorBonusPercent(worker, level(), station));
        // The product is computed from the one-count copy, and the real log is removed only once
        // the product is known to be non-empty.
        ItemStack made = Sawing.make(level(), sawLog, sawProduct);
        if (made.isEmpty()) return;
        WorkerInventoryManager.remove(id(), sawLog.getItem(), 1);
        if (WorkerSkillManager.roll(worker, LumberjackSkill.CLEAN_CUTS)) made.grow(1);
        // add returns how many items fit, and the remainder is dropped at the worker's feet.
        int left = made.getCount() - WorkerInventoryManager.add(id(), made.copy());
        if (left > 0) worker.spawnAtLocation(made.copyWithCount(left));
        // Level, mentor and SHARP_TEETH percentages add up to lower the chance that this cut wears
        // the saw by one point.
        int saved = WorkerLevelManager.toolWearReductionPercent(LumberjackLevels.supportedLevel(worker))
                + LumberjackLevels.mentorBonusPercent(worker, level(), station)
                + LumberjackSkill.SHARP_TEETH.chancePercent(LumberjackSkill.rank(worker, LumberjackSkill.SHARP_TEETH));
        if (ManorfolkConfig.wears(worker.getRandom(), saved)) {
            saw().hurtAndBreak(1, level(), worker, item -> {});
        }
        WorkerInventoryManager.get(id()).setChanged();
    }

    /**
     * Clears repairProblem on every plan. The worker goes straight to the anvil near the station
     * if it already carries materials; otherwise it fetches from the first storage that has some.
     */
    private boolean planRepair(List<BlockPos> storages) {
        repairProblem = null;
        if (!WorkerToolMaintenanceManager.needsRepair(worker)) return false;
        BlockPos anvil = WorkerToolMaintenanceManager.findAnvil(level(), station.getBlockPos());
        if (anvil == null || unreachable.containsKey(anvil)) {
            repairProblem = WorkerStatus.NEEDS_ANVIL;
            return false;
        }
        if (WorkerToolMaintenanceManager.carriedMaterials(worker) > 0) {
            target = anvil;
            action = Action.REPAIR;
            return true;
        }
        for (BlockPos pos : storages) {
            Container container = container(pos);
            int slot = WorkerToolMaintenanceManager.materialSlot(worker, container);
            if (slot < 0) continue;
            // Without room for even one unit of material, carried goods are delivered first; only
            // when nothing is deliverable does it report CARRY_FULL.
            if (!WorkerInventoryManager.canAdd(id(), container.getItem(slot).copyWithCount(1))) {
                if (hasDelivery()) return planDelivery(storages);
                repairProblem = WorkerStatus.CARRY_FULL;
                return false;
            }
            supply = container.getItem(slot).getItem();
            supplyAmount = WorkerToolMaintenanceManager.materialsNeeded(WorkerToolMaintenanceManager.repairTool(worker));
            repairSupply = true;
            target = pos;
            action = Action.SUPPLIES;
            return true;
        }
        repairProblem = WorkerStatus.MISSING_REPAIR_MATERIAL;
        return false;
    }

    private boolean hasDelivery() {
        return WorkerDelivery.hasItems(WorkerInventoryManager.get(id()), WorkerInventoryManager.CARRY_START, WorkerInventoryManager.USED_SIZE, deliverable());
    }

    /**
     * Chooses the first storage, in station order, that can take at least one deliverable carried
     * item; the actual transfer happens in tick().
     */
    private boolean planDelivery(List<BlockPos> storages) {
        if (!hasDelivery()) { status(WorkerStatus.CARRY_FULL); return false; }
        SimpleContainer inventory = WorkerInventoryManager.get(id());
        for (BlockPos pos : storages) {
            if (WorkerDelivery.canDeliver(inventory, WorkerInventoryManager.CARRY_START, WorkerInventoryManager.USED_SIZE, container(pos), deliverable())) {
                target = pos;
                action = Action.DEPOSIT;
                return true;
            }
        }
        status(WorkerStatus.STORAGE_FULL);
        return false;
    }

    /**
     * Searches 72 blocks horizontally and 44 vertically around the station for forestry drops that
     * are ready for pickup. Each must be on real ground inside the harvest area and fit in the
     * inventory, and the nearest to the worker wins.
     */
    private boolean planPickup() {
        if (carryRoom() <= 0) return false;
        List<ItemEntity> drops = level().getEntitiesOfClass(ItemEntity.class, new AABB(station.getBlockPos()).inflate(72.0, 44.0, 72.0), item -> item.isAlive()
                && !item.hasPickUpDelay()
                && groundDrop(item)
                && forestryItem(item.getItem())
                && WorkerInventoryManager.canAdd(id(), item.getItem())
                && station.isHarvestArea(item.blockPosition())
                && !unreachable.containsKey(item.blockPosition()));
        drops.sort(Comparator.comparingDouble(worker::distanceToSqr));
        if (drops.isEmpty()) return false;
        drop = drops.getFirst();
        target = drop.blockPosition();
        action = Action.PICKUP;
        return true;
    }

    /**
     * Requires the item to be on the ground in a loaded chunk and to rest on a block with a
     * collision shape.
     */
    public static boolean groundDrop(ItemEntity item) {
        if (item == null || !item.onGround()) return false;
        BlockPos support = item.getOnPos();
        if (!item.level().hasChunkAt(support)) return false;
        BlockState state = item.level().getBlockState(support);
        // A drop resting on leaves or logs does not count as being on the ground.
        if (state.getBlock() instanceof LeavesBlock
                || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.LOGS)
                || Arrays.stream(TreeKind.values()).anyMatch(kind -> state.is(kind.log))) return false;
        return !state.getCollisionShape(item.level(), support).isEmpty();
    }

    /**
     * Candidates are ordered with the worker's own tree first, the preferred tree second and the
     * rest in station order; the sort is stable. While the worker owns a tree, every other tree is
     * skipped.
     */
    private boolean planTrees(List<BlockPos> storages, TreePhase phase) {
        long now = level().getGameTime();
        ArrayList<TreeSite> candidates = new ArrayList<>(station.trees());
        TreeSite mine = ownTree();
        candidates.sort(Comparator.comparingInt(t -> t == mine ? 0 : t.root.equals(preferredTree) ? 1 : 2));
        for (TreeSite candidate : candidates) {
            if ((mine != null && candidate != mine) || ownedByOther(candidate)) continue;
            switch (phase) {
                case RESUME -> { if (!candidate.harvesting || candidate.awaitingPlanting) continue; }
                case REPLANT -> { if (!candidate.awaitingPlanting) continue; }
                case START -> { if (candidate.harvesting || candidate.awaitingPlanting) continue; }
            }
            if (!withinTreeLimit(candidate)) continue;
            if (!level().hasChunkAt(candidate.root)) { station.treeStatus(candidate, "unloaded"); continue; }
            // Trees waiting out a retry or at an unreachable root are skipped, with a status that
            // tells a failed path apart from an invalid tree.
            if (candidate.retryAt > now || unreachable.containsKey(candidate.root)) { planProblem = candidate.status.equals("unreachable") ? WorkerStatus.WORK_BLOCK_UNREACHABLE : WorkerStatus.TREE_BLOCKED; continue; }
            if (WorkerTaskClaimManager.isClaimedByOther(level(), candidate.root, "forestry", id())) continue;
            if (candidate.awaitingPlanting) {
                if (!station.replant()) {
                    release(candidate);
                    station.treeStatus(candidate, "replant_off");
                    continue;
                }
                String obstruction = plantingProblem(candidate);
                if (!obstruction.isEmpty()) {
                    release(candidate);
                    station.treeStatus(candidate, obstruction);
                    planProblem = WorkerStatus.PLANTING_BLOCKED;
                    continue;
                }
                // Counts footprint blocks still without a sapling; zero means the tree is already
                // planted and only needs to grow.
                int needed = plantingNeeded(candidate);
                if (needed == 0) {
                    release(candidate);
                    candidate.awaitingPlanting = false;
                    station.treeStatus(candidate, "growing");
                    station.treeChanged();
                    continue;
                }
                int carried = WorkerInventoryManager.count(id(), candidate.kind.sapling.asItem());
                site = candidate;
                // The fetch needs one storage holding the sapling, enough across all storages and
                // room for one more. The target is the first storage with any, and takeSupplies
                // only takes from that one.
                if (carried < needed) {
                    supply = candidate.kind.sapling.asItem();
                    supplyAmount = needed - carried;
                    BlockPos source = storages.stream().filter(storage -> countStorage(container(storage), supply) > 0).findFirst().orElse(null);
                    if (source == null || storages.stream().mapToInt(storage -> countStorage(container(storage), supply)).sum() < supplyAmount || !WorkerInventoryManager.canAdd(id(), new ItemStack(supply))) {
                        release(candidate);
                        site = null;
                        station.treeStatus(candidate, "missing_saplings");
                        planProblem = WorkerStatus.MISSING_SAPLINGS;
                        continue;
                    }
                    own(candidate);
                    action = Action.SUPPLIES;
                    target = source;
                    return true;
                }
                own(candidate);
                target = candidate.root;
                action = Action.PLANT;
                return true;
            }
            // A tree not yet begun is checked before harvesting starts. All saplings means it is
            // still growing, and all air means it needs planting. Otherwise it is recognised again
            // and must match the recorded kind and footprint, compared as sets, before its logs
            // are recorded.
            if (!candidate.harvesting) {
                if (candidate.footprint.stream().allMatch(p -> level().getBlockState(p).is(candidate.kind.sapling))) {
                    release(candidate);
                    station.treeStatus(candidate, "growing");
                    continue;
                }
                if (candidate.footprint.stream().allMatch(p -> level().getBlockState(p).isAir())) {
                    candidate.awaitingPlanting = true;
                    station.treeStatus(candidate, station.replant() ? "planting" : "replant_off");
                    station.treeChanged();
                    continue;
                }
                TreeRecognition.Result found = TreeRecognition.recognize(level(), candidate.root);
                if (!found.valid() || found.site().kind != candidate.kind || !new HashSet<>(found.site().footprint).equals(new HashSet<>(candidate.footprint))) {
                    release(candidate);
                    station.treeStatus(candidate, found.valid() ? "changed" : found.problem());
                    candidate.retryAt = now + 100L;
                    planProblem = WorkerStatus.TREE_BLOCKED;
                    continue;
                }
                candidate.beginHarvest(found.logs());
                station.treeChanged();
            }
            // Checked every plan, for new and resumed trees alike, so a tree changed by others is
            // set aside for 100 ticks.
            String invalid = TreeRecognition.validateRemaining(level(), candidate);
            if (!invalid.isEmpty()) {
                release(candidate);
                station.treeStatus(candidate, invalid);
                candidate.retryAt = now + 100L;
                planProblem = WorkerStatus.TREE_BLOCKED;
                continue;
            }
            // An axe is fetched only when slot 0 is empty; any non-axe item there leaves the tree
            // with MISSING_AXE.
            if (!(axe().getItem() instanceof AxeItem)) {
                if (axe().isEmpty()) {
                    // Take the best axe across all storages, not the first one found.
                    BlockPos bestPos = null;
                    int bestSlot = -1;
                    long bestScore = Long.MIN_VALUE;
                    for (BlockPos pos : storages) {
                        Container container = container(pos);
                        for (int slot = 0; slot < container.getContainerSize(); slot++) {
                            ItemStack stack = container.getItem(slot);
                            if (stack.getItem() instanceof AxeItem && extractable(container, slot)) {
                                long score = axeScore(stack);
                                if (score > bestScore) { bestScore = score; bestPos = pos; bestSlot = slot; }
                            }
                        }
                    }
                    if (bestPos != null) {
                        own(candidate);
                        site = candidate;
                        preferredTree = candidate.root;
                        supply = container(bestPos).getItem(bestSlot).getItem();
                        supplySlot = bestSlot;
                        supplyAmount = 1;
                        target = bestPos;
                        action = Action.SUPPLIES;
                        return true;
                    }
                }
                release(candidate);
                // A tree begun above is put back as it was.
                if (phase == TreePhase.START) { candidate.harvesting = false; station.treeStatus(candidate, "ready"); }
                planProblem = WorkerStatus.MISSING_AXE;
                continue;
            }
            // Ownership and preferredTree are set so later plans return to this tree before any
            // other.
            station.treeStatus(candidate, "cutting");
            own(candidate);
            site = candidate;
            preferredTree = candidate.root;
            target = candidate.root;
            action = Action.CHOP;
            return true;
        }
        return false;
    }

    /** Ranks axes by tier speed first, then by not being worn, then by durability left.
     *  Anything that is not an axe scores Long.MIN_VALUE. */
    static long axeScore(ItemStack stack) {
        if (!(stack.getItem() instanceof AxeItem axe)) return Long.MIN_VALUE;
        // Undamageable axes count as 100,000 uses left.
        int left = stack.isDamageableItem() ? stack.getMaxDamage() - stack.getDamageValue() : 100_000;
        // Worn: at most a twentieth of the durability left.
        boolean worn = stack.isDamageableItem() && left * 20 <= stack.getMaxDamage();
        // Each 0.001 of tier speed is worth 1,000,000, which exceeds the worn bonus plus the
        // 499,999 durability cap. Example: speed 6.0, not worn, 200 left scores 6,000,000,000 +
        // 500,000 + 200 = 6,000,500,200.
        return (long) (axe.getTier().getSpeed() * 1000.0f) * 1_000_000L + (worn ? 0L : 500_000L) + Math.min(left, 499_999);
    }

    private boolean extractable(Container container, int slot) {
        // Plain containers allow every slot; sided ones need the slot exposed on the top face and
        // must allow taking its item from there.
        return !(container instanceof WorldlyContainer sided)
                || Arrays.stream(sided.getSlotsForFace(Direction.UP)).anyMatch(s -> s == slot)
                && sided.canTakeItemThroughFace(slot, container.getItem(slot), Direction.UP);
    }

    /**
     * Counts only items that can be extracted; a null container counts as 0.
     */
    private int countStorage(Container container, Item item) {
        int count = 0;
        if (container == null) return 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).is(item) && extractable(container, slot)) count += container.getItem(slot).getCount();
        }
        return count;
    }

    /**
     * Each footprint block must already hold the sapling or be air where the sapling can survive.
     * The first failing block decides the answer, and an empty string means plantable.
     */
    private String plantingProblem(TreeSite candidate) {
        for (BlockPos pos : candidate.footprint) {
            if (!level().hasChunkAt(pos)) return "unloaded";
            BlockState state = level().getBlockState(pos);
            if (state.is(candidate.kind.sapling) || (state.isAir() && candidate.kind.sapling.defaultBlockState().canSurvive(level(), pos))) continue;
            return "planting_blocked";
        }
        return "";
    }

    private int plantingNeeded(TreeSite candidate) {
        return (int) candidate.footprint.stream().filter(p -> !level().getBlockState(p).is(candidate.kind.sapling)).count();
    }

    /**
     * Maps the planned action to the status shown while it runs; repair material fetches show as
     * REPAIRING_TOOL.
     */
    private void updateStatus() {
        status(switch (action) {
            case CHOP -> WorkerStatus.CHOPPING;
            case PLANT -> WorkerStatus.PLANTING;
            case DEPOSIT -> WorkerStatus.DEPOSITING;
            case SUPPLIES -> repairSupply ? WorkerStatus.REPAIRING_TOOL : WorkerStatus.COLLECTING_SUPPLIES;
            case PICKUP -> WorkerStatus.COLLECTING_WOOD;
            case REPAIR -> WorkerStatus.REPAIRING_TOOL;
            case SAW -> WorkerStatus.SAWING;
        });
    }

    @Override
    public void tick() {
        // Guards run first: an unloaded target, a storage no longer linked, or chopping without
        // any storage ends the task.
        if (action == null) return;
        if (!level().hasChunkAt(target)) { stop(); return; }
        if (storageAction() && !station.isLinkedStorage(target)) { stop(); return; }
        if (action == Action.CHOP && !station.hasStorage()) { stop(); status(WorkerStatus.MISSING_STORAGE); return; }
        // The claims are refreshed each tick so they do not lapse while the work lasts.
        if (site != null) WorkerTaskClaimManager.refresh(level(), site.root, "forestry", id());
        keepSawhorse();
        // The brain's walk and look memories are erased every tick so the villager brain does not
        // steer the worker away from this goal.
        worker.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        worker.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        worker.getBrain().eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        collectTouchedDrops();
        // A pickup ends once the drop is gone, no longer on the ground, or the worker has no carry
        // room left.
        if (action == Action.PICKUP && (drop == null || !drop.isAlive() || !groundDrop(drop) || carryRoom() <= 0)) { stop(); return; }
        if (action == Action.CHOP && bystander != null) { annoyed(); return; }

        // After a bump, finish walking to the new spot before chopping again.
        if (action == Action.CHOP && relocating) {
            if (!worker.getNavigation().isDone()) {
                WorkerHeldItemManager.show(worker, axe());
                WorkerWorkAttention.focus(worker, Vec3.atCenterOf(target), false);
                return;
            }
            relocating = false;
        }

        // The in-place test depends on the action: pickup reach for drops, anvil position for
        // repair and sawing, storage interaction spot for storage trips, and trunk position for
        // chopping and planting.
        inPlace = action == Action.PICKUP ? WorkerItemPickup.canPickUp(worker, drop)
                : action == Action.REPAIR || action == Action.SAW ? WorkerAnvilWork.atAnvil(worker, target)
                : approachLikeStorage() ? FieldAccessValidator.isAtStorageInteractionPosition(worker, target)
                : TreeAccess.atTrunk(worker, site);
        // The axe copy from the stroke start stays in hand during a stroke. While sawing, the log
        // is shown until the animation reaches WorkerSawing.PLACE, then the saw.
        ItemStack held = action == Action.CHOP ? (chopStarted >= 0L ? chopAxe : axe())
                : action == Action.PLANT ? new ItemStack(site.kind.sapling)
                : action == Action.REPAIR ? WorkerAnvilWork.held(worker, WorkerToolMaintenanceManager.repairTool(worker))
                : action == Action.SAW ? (WorkerSawing.active(worker) && WorkerSawing.age(worker, 0.0f) < WorkerSawing.PLACE ? sawLog : saw())
                : ItemStack.EMPTY;
        WorkerHeldItemManager.show(worker, held);

        Vec3 look = action == Action.PICKUP ? drop.position() : Vec3.atCenterOf(target);
        WorkerWorkAttention.focus(worker, look, inPlace);

        // While a path to the trunk is missing, leaves are cut instead of walking.
        if (!inPlace && action == Action.CHOP && leafTarget != null) { clearLeaves(); return; }
        if (!inPlace) {
            // Leaving the work spot cancels a running stroke and sets a 12-tick pause before the
            // next one.
            if (chopStarted >= 0L) {
                WorkerChopping.cancel(worker);
                chopStarted = -1L;
                chopAxe = ItemStack.EMPTY;
                delay = 12;
            }
            WorkerAnvilWork.cancel(worker);
            WorkerSawing.cancel(worker);
            if ((action == Action.REPAIR || action == Action.SAW) && WorkerAnvilWork.stepIn(worker, target)) {
                if (++travelTicks > 1200) failedPath();
                return;
            }
            // Travelling gives up after 1200 ticks or when pathProgress reports no progress.
            if (++travelTicks > 1200 || pathProgress.tick(worker, target)) { failedPath(); return; }
            // A new path is only computed once the previous one has finished.
            if (worker.getNavigation().isDone()) {
                Path path = action == Action.PICKUP ? WorkerItemPickup.path(worker, drop)
                        : action == Action.REPAIR || action == Action.SAW ? WorkerAnvilWork.path(worker, target)
                        : approachLikeStorage() ? FieldAccessValidator.createStoragePath(worker, target)
                        : TreeAccess.path(worker, site);
                // When the trunk cannot be pathed to, a leaf blocking the way becomes leafTarget
                // and clearing starts after 6 ticks.
                if (path == null && action == Action.CHOP) {
                    leafTarget = TreeAccess.blockingLeaf(level(), worker, site);
                    if (leafTarget != null) { leafCuts = 0; leafDelay = 6; return; }
                }
                if (path == null) { if (++pathFailures >= 3) failedPath(); return; }
                worker.getNavigation().moveTo(path, 0.55);
            }
            return;
        }

        // Work only begins once the worker has stopped and faces the look point.
        travelTicks = 0;
        worker.getNavigation().stop();
        if (!WorkerWorkAttention.isFacing(worker, look)) return;

        // A storage is opened once per trip and the transfer waits 30 ticks, which the countdown
        // below consumes.
        if (storageAction() && !storageOpen) {
            WorkerStorageAnimationManager.openForWorker(level(), target, id());
            storageOpen = true;
            delay = 30;
            station.reportStorageReached(target);
        }
        if (action == Action.CHOP) {
            if (chopStarted < 0L) {
                // Before the first stroke, the 12-tick pause from start, a cancelled stroke or an
                // annoyance runs out.
                if (--delay > 0) return;
                beginStroke();
            }
            long elapsed = level().getGameTime() - chopStarted;
            int impact = WorkerChopping.impactTick(chopStroke);
            // The swoosh plays two ticks before impact, and struck lets each stroke hit only once.
            if (elapsed == impact - 2) level().playSound(null, worker.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.NEUTRAL, 0.22f, 0.8f);
            if (!struck && elapsed >= impact) {
                struck = true;
                Player inTheWay = playerInSwing();
                // With axe bumping enabled, a player in the swing is hit instead of the tree and
                // the stroke is abandoned.
                if (inTheWay != null && ManorfolkConfig.axeBump()) { bump(inTheWay); return; }
                chop();
            }
            // chop() may have ended the task.
            if (action != Action.CHOP) return;
            // At the stroke's end the tree is finished when no logs remain; otherwise the next
            // stroke starts if an axe is still in slot 0.
            if (elapsed >= chopStroke) {
                if (site.remaining.isEmpty()) { finishTree(); return; }
                if (!(axe().getItem() instanceof AxeItem)) { stop(); status(WorkerStatus.MISSING_AXE); return; }
                beginStroke();
            }
            return;
        }
        if (action == Action.SAW) {
            if (!WorkerSawing.active(worker)) {
                if (--delay > 0) return;
                // The speed value is 100 plus the SWIFT_SAW percentage for the worker's rank.
                WorkerSawing.start(worker, target, sawLog, 100 + LumberjackSkill.SWIFT_SAW.chancePercent(LumberjackSkill.rank(worker, LumberjackSkill.SWIFT_SAW)));
                return;
            }
            // WorkerSawing.tick returns true once the cut is complete; only then is the log turned
            // into the product.
            if (!WorkerSawing.tick(worker, level(), target, sawLog)) return;
            WorkerSawing.cancel(worker);
            finishSawing();
            WorkerInventoryManager.save(id());
            stop();
            return;
        }
        if (action == Action.REPAIR) {
            if (!WorkerAnvilWork.active(worker)) {
                if (--delay > 0) return;
                WorkerAnvilWork.start(worker, target, WorkerToolMaintenanceManager.repairTool(worker));
                return;
            }
            // The repair is applied once the anvil animation reports completion.
            if (!WorkerAnvilWork.tick(worker, level(), target)) return;
            WorkerAnvilWork.cancel(worker);
            WorkerToolMaintenanceManager.repairAtAnvil(worker, level(), target);
            WorkerInventoryManager.save(id());
            stop();
            return;
        }
        // PLANT, DEPOSIT, SUPPLIES and PICKUP act after the delay and then stop. PICKUP itself
        // does nothing here, because drops within reach were already taken by collectTouchedDrops.
        if (--delay > 0) return;
        if (action == Action.PLANT) plant();
        else if (action == Action.DEPOSIT) {
            WorkerDelivery.deliver(WorkerInventoryManager.get(id()), WorkerInventoryManager.CARRY_START, WorkerInventoryManager.USED_SIZE, container(target), deliverable());
            // Stock is recounted after a deposit so the next planSawing sees the new plank and
            // stripped totals.
            station.countSawnStock();
        }
        else if (action == Action.SUPPLIES) takeSupplies();
        WorkerInventoryManager.save(id());
        stop();
    }

    /** The first living, non-spectator player standing in the axe's swing, or null. */
    private Player playerInSwing() {
        // The swing is a 0.9-wide, 1.9-tall box centred 0.9 blocks from the worker toward the
        // trunk, level with the worker's feet. A worker standing on the trunk's horizontal centre
        // has no direction and hits no one.
        Vec3 toTrunk = Vec3.atCenterOf(site.root).subtract(worker.position()).multiply(1.0, 0.0, 1.0);
        if (toTrunk.lengthSqr() < 1.0e-4) return null;
        Vec3 blade = worker.position().add(toTrunk.normalize().scale(0.9));
        AABB swing = new AABB(blade.x - 0.45, worker.getY(), blade.z - 0.45,
                blade.x + 0.45, worker.getY() + 1.9, blade.z + 0.45);
        return level().getEntitiesOfClass(Player.class, swing, player -> player.isAlive() && !player.isSpectator())
                .stream().findFirst().orElse(null);
    }

    /** Hurts and knocks back a player caught in the swing, then makes the worker annoyed. */
    private void bump(Player player) {
        // The stroke is cancelled so chop() never runs for it; the next tick sees bystander set
        // and goes to annoyed().
        WorkerChopping.cancel(worker);
        chopStarted = -1L;
        chopAxe = ItemStack.EMPTY;
        Vec3 away = player.position().subtract(worker.position()).multiply(1.0, 0.0, 1.0);
        // A player at exactly the worker's position is pushed along +Z.
        if (away.lengthSqr() < 1.0e-4) away = new Vec3(0.0, 0.0, 1.0);
        away = away.normalize();
        Holder.Reference<DamageType> bump = level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(AXE_BUMP);
        player.hurt(new DamageSource(bump, worker), BYSTANDER_DAMAGE);
        // Knockback pushes opposite to the given direction, so the negated vector sends the player
        // away from the worker.
        player.knockback(0.45, -away.x, -away.z);
        level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.NEUTRAL, 0.8f, 0.9f);

        bystander = player;
        annoyedAt = worker.blockPosition();
        // The worker stays annoyed for 40 ticks and remembers its spot so it can avoid that spot
        // afterwards.
        annoyedUntil = level().getGameTime() + 40L;
        worker.setUnhappyCounter(40);
        worker.playSound(SoundEvents.VILLAGER_NO, 1.0f, worker.getVoicePitch());
    }

    /** Stands still facing the bumped player for a while, then moves to another spot at the trunk. */
    private void annoyed() {
        // The worker holds still and stares at the player until the 40 ticks pass or the player
        // dies.
        worker.getNavigation().stop();
        WorkerHeldItemManager.show(worker, axe());
        if (bystander.isAlive() && level().getGameTime() < annoyedUntil) {
            worker.getLookControl().setLookAt(bystander, 30.0f, 30.0f);
            return;
        }
        Player player = bystander;
        bystander = null;
        Vec3 playerAt = player.position();
        // Avoid the spot the bump happened at and any spot within 1.5 blocks of the player.
        Path path = TreeAccess.path(worker, site, pos -> pos.equals(annoyedAt)
                || Vec3.atBottomCenterOf(pos).distanceToSqr(playerAt) < 2.25);
        // Without a path the worker simply resumes at the same spot after the 12-tick pause.
        if (path != null) {
            worker.getNavigation().moveTo(path, 0.55);
            relocating = true;
        }
        delay = 12;
    }

    /**
     * Picks up forestry drops within reach inside the harvest area, each limited to the remaining
     * carry room. add returns how many fit, and take receives that count.
     */
    private void collectTouchedDrops() {
        // Drops within reach are not picked up while chopping.
        if (action == Action.CHOP) return;
        List<ItemEntity> touched = level().getEntitiesOfClass(
                ItemEntity.class, WorkerItemPickup.reach(worker.getBoundingBox()),
                entity -> WorkerItemPickup.canPickUp(worker, entity)
                        && forestryItem(entity.getItem())
                        && WorkerInventoryManager.canAdd(id(), entity.getItem())
                        && station.isHarvestArea(entity.blockPosition()));
        for (ItemEntity item : touched) {
            int room = carryRoom();
            if (room <= 0) break;
            WorkerItemPickup.take(worker, item, WorkerInventoryManager.add(id(), item.getItem().copyWithCount(
                    Math.min(room, item.getItem().getCount()))));
            WorkerInventoryManager.save(id());
        }
    }

    /**
     * Each stroke records its start time, clears the hit flag, copies the axe for display and
     * takes its length from the worker's level.
     */
    private void beginStroke() {
        chopStarted = level().getGameTime();
        struck = false;
        chopAxe = axe().copy();
        chopStroke = LumberjackLevels.strokeTicks(worker);
        WorkerChopping.start(worker, chopStroke);
    }

    /**
     * Counts items, not stacks, against the level's capacity. Example: capacity 64 while carrying
     * 40 logs and 10 sticks leaves 14.
     */
    private int carryRoom() {
        SimpleContainer inventory = WorkerInventoryManager.get(id());
        int carried = 0;
        for (int slot = WorkerInventoryManager.CARRY_START; slot < WorkerInventoryManager.USED_SIZE; slot++) carried += inventory.getItem(slot).getCount();
        return Math.max(0, LumberjackLevels.carryCapacity(worker) - carried);
    }

    /**
     * Trees already being harvested always qualify. Others only qualify if their position in the
     * station list is below the larger of the station capacity and the level's maximum; for
     * example, 3 and 5 allow the first five.
     */
    private boolean withinTreeLimit(TreeSite candidate) {
        if (candidate.harvesting) return true;
        int capacity = Math.max(station.treeCapacity(), LumberjackLevels.maxTrees(LumberjackLevels.supportedLevel(worker)));
        return station.trees().indexOf(candidate) < capacity;
    }

    /**
     * Leaves that are already gone skip to the next check. Cutting needs the leaf within 4 blocks
     * of the eyes (16 is 4 squared); otherwise the worker paths to within 2 blocks of it.
     */
    private void clearLeaves() {
        BlockState state = level().getBlockState(leafTarget);
        if (!(state.getBlock() instanceof LeavesBlock)) { nextLeaf(); return; }
        Vec3 center = Vec3.atCenterOf(leafTarget);
        WorkerWorkAttention.focus(worker, center, true);
        WorkerHeldItemManager.show(worker, axe());
        if (worker.getEyePosition().distanceToSqr(center) > 16.0) {
            if (++travelTicks > 1200) { failedPath(); return; }
            if (worker.getNavigation().isDone()) {
                Path path = worker.getNavigation().createPath(leafTarget, 2);
                if (path == null) { leafTarget = null; if (++pathFailures >= 3) failedPath(); return; }
                worker.getNavigation().moveTo(path, 0.55);
            }
            return;
        }
        worker.getNavigation().stop();
        // The first cut comes after 6 ticks and later ones every 8. More than 96 cuts counts as a
        // failed path.
        if (--leafDelay > 0) return;
        WorkerHeldItemManager.swing(worker, axe());
        level().destroyBlock(leafTarget, true, worker);
        leafDelay = 8;
        if (++leafCuts > 96) { leafTarget = null; failedPath(); return; }
        nextLeaf();
    }

    /**
     * Cutting stops as soon as the trunk becomes reachable. Otherwise the next blocking leaf is
     * chosen, and three misses with no leaf left count as a failed path.
     */
    private void nextLeaf() {
        Path path = TreeAccess.path(worker, site);
        if (path != null) {
            leafTarget = null;
            travelTicks = 0;
            worker.getNavigation().moveTo(path, 0.55);
            return;
        }
        leafTarget = TreeAccess.blockingLeaf(level(), worker, site);
        if (leafTarget == null && ++pathFailures >= 3) failedPath();
    }

    /**
     * The target is skipped for 200 ticks and its tree retried after as long. A storage failure is
     * also reported to the station. Three non-storage failures at a tree this worker owns release
     * it to others.
     */
    private void failedPath() {
        unreachable.put(target, level().getGameTime() + 200L);
        if (storageAction()) station.reportStorageUnreachable(target, level().getGameTime() + 200L);
        WorkerStatus failure = storageAction() ? WorkerStatus.STORAGE_UNREACHABLE : WorkerStatus.WORK_BLOCK_UNREACHABLE;
        if (site != null) {
            site.retryAt = level().getGameTime() + 200L;
            station.treeStatus(site, storageAction() ? "storage_unreachable" : "unreachable");
            if (!storageAction() && id().equals(site.owner) && ++ownFailures >= 3) {
                release(site);
            }
        }
        stop();
        status(failure);
    }

    /**
     * Saws go to slot 1 only when it is empty. Axes are first taken from the planned slot into an
     * empty slot 0. Everything else moves up to supplyAmount from any extractable slots of this
     * storage.
     */
    private void takeSupplies() {
        Container container = container(target);
        if (container == null || supply == null) return;
        if (supply instanceof HandSawItem) {
            if (!saw().isEmpty()) return;
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                if (container.getItem(slot).getItem() instanceof HandSawItem && extractable(container, slot)) {
                    WorkerInventoryManager.get(id()).setItem(1, container.getItem(slot).copyWithCount(1));
                    container.removeItem(slot, 1);
                    container.setChanged();
                    return;
                }
            }
            return;
        }
        // An axe is taken from the exact slot chosen while planning.
        if (supplySlot >= 0 && supplySlot < container.getContainerSize()
                && container.getItem(supplySlot).is(supply) && extractable(container, supplySlot)) {
            if (axe().isEmpty() && supply instanceof AxeItem) {
                WorkerInventoryManager.get(id()).setItem(0, container.getItem(supplySlot).copyWithCount(1));
                container.removeItem(supplySlot, 1);
                container.setChanged();
                return;
            }
        }
        for (int slot = 0; slot < container.getContainerSize() && supplyAmount > 0; slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.is(supply) || !extractable(container, slot)) continue;
            int moved;
            if (stack.getItem() instanceof AxeItem) {
                // An axe found in the general loop is only taken into an empty slot 0; otherwise
                // nothing more is moved.
                if (!axe().isEmpty()) return;
                WorkerInventoryManager.get(id()).setItem(0, stack.copyWithCount(1));
                moved = 1;
            } else {
                moved = WorkerInventoryManager.add(id(), stack.copyWithCount(Math.min(supplyAmount, stack.getCount())));
            }
            container.removeItem(slot, moved);
            supplyAmount -= moved;
        }
        container.setChanged();
    }

    /**
     * Rechecks replanting, the footprint and the full sapling count before placing, since they may
     * have changed during travel.
     */
    private void plant() {
        if (!station.replant() || !plantingProblem(site).isEmpty()) return;
        int needed = plantingNeeded(site);
        if (WorkerInventoryManager.count(id(), site.kind.sapling.asItem()) < needed) return;
        WorkerHeldItemManager.swing(worker, new ItemStack(site.kind.sapling));
        boolean placed = false;
        for (BlockPos pos : site.footprint) {
            if (level().getBlockState(pos).is(site.kind.sapling)) continue;
            BlockState state = site.kind.sapling.defaultBlockState();
            // HEALTHY_STARTS places the sapling one growth stage ahead where the block has a stage
            // property.
            if (state.hasProperty(SaplingBlock.STAGE) && WorkerSkillManager.roll(worker, LumberjackSkill.HEALTHY_STARTS)) {
                state = state.setValue(SaplingBlock.STAGE, 1);
            }
            if (level().setBlockAndUpdate(pos, state)) {
                // A sapling is only used up when the block was actually set.
                WorkerInventoryManager.remove(id(), site.kind.sapling.asItem(), 1);
                placed = true;
            }
        }
        if (placed) {
            LumberjackLevels.awardSapling(worker, level(), site.root, LumberjackLevels.mentorBonusPercent(worker, level(), station));
            SoundType sound = site.kind.sapling.defaultBlockState().getSoundType(level(), site.root, worker);
            // Volume is the average of the sound's volume and 1.0, and pitch is lowered to 0.8
            // times.
            level().playSound(null, site.root, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0f) / 2.0f, sound.getPitch() * 0.8f);
        }
        if (plantingNeeded(site) == 0) { release(site); site.awaitingPlanting = false; station.treeStatus(site, "growing"); }
        station.treeChanged();
    }

    /**
     * Runs once per stroke at impact. It rechecks the axe and tree, drops logs that are already
     * air, then strikes the log the remaining map yields first.
     */
    private void chop() {
        if (!(axe().getItem() instanceof AxeItem)) { stop(); status(WorkerStatus.MISSING_AXE); return; }
        String invalid = TreeRecognition.validateRemaining(level(), site);
        if (!invalid.isEmpty()) { release(site); station.treeStatus(site, invalid); site.retryAt = level().getGameTime() + 100L; stop(); status(WorkerStatus.TREE_BLOCKED); return; }
        site.remaining.entrySet().removeIf(e -> level().getBlockState(e.getKey()).isAir());
        if (site.remaining.isEmpty()) { finishTree(); return; }
        Map.Entry<BlockPos, BlockState> next = site.remaining.entrySet().iterator().next();
        WorkerHeldItemManager.swing(worker, axe());
        // Particles appear 0.52 blocks from the trunk centre toward the worker, at root height
        // plus 0.7.
        Vec3 contact = Vec3.atCenterOf(site.root).add(worker.position().subtract(Vec3.atCenterOf(site.root)).multiply(1.0, 0.0, 1.0).normalize().scale(0.52));
        level().sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, next.getValue()),
                contact.x, site.root.getY() + 0.7, contact.z, 9, 0.1, 0.12, 0.1, 0.06);
        level().playSound(null, site.root, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.85f, 0.72f + worker.getRandom().nextFloat() * 0.14f);
        // strike returns true once the log has taken the hits needed for the worker's
        // EFFICIENT_CHOPPING rank; until then the log stays and only the strike count changes.
        boolean completed = site.strike(next.getKey(), LumberjackSkill.hitsPerLog(WorkerSkillManager.rank(worker, LumberjackSkill.EFFICIENT_CHOPPING)));
        station.treeChanged();
        if (!completed) return;
        // Drops are computed with the worker's axe before the break and spawned below.
        List<ItemStack> drops = Block.getDrops(next.getValue(), level(), next.getKey(), null, worker, axe());
        // The block is broken without its own drops, so the drops computed above are the only ones
        // spawned.
        if (!level().destroyBlock(next.getKey(), false, worker)) {
            // The break was refused: reset the strikes and retry the tree later.
            site.clearStrikes();
            station.treeChanged();
            site.retryAt = level().getGameTime() + 100L;
            stop();
            return;
        }
        // Leaf decay handling runs only after the log is really gone.
        TreeLeafDecay.afterLogRemoved(level(), next.getKey(), site.kind);
        for (ItemStack stack : drops) dropLog(next.getKey(), stack);
        if (WorkerSkillManager.roll(worker, LumberjackSkill.BOUNTIFUL_TIMBER)) {
            // BOUNTIFUL_TIMBER adds one extra copy of the first log-type drop.
            drops.stream().filter(stack -> stack.is(ItemTags.LOGS) || stack.is(site.kind.log.asItem()))
                    .findFirst().ifPresent(stack -> dropLog(next.getKey(), stack.copyWithCount(1)));
        }
        // Level, CAREFUL_CUTS and mentor percentages add up to lower the chance of one point of
        // axe wear per log.
        int saved = WorkerLevelManager.toolWearReductionPercent(LumberjackLevels.supportedLevel(worker))
                + LumberjackSkill.CAREFUL_CUTS.chancePercent(WorkerSkillManager.rank(worker, LumberjackSkill.CAREFUL_CUTS))
                + LumberjackLevels.mentorBonusPercent(worker, level(), station);
        if (ManorfolkConfig.wears(worker.getRandom(), saved)) axe().hurtAndBreak(1, level(), worker, item -> {});
        WorkerInventoryManager.get(id()).setChanged();
        WorkerInventoryManager.save(id());
        // logsCut feeds the tree reward given in finishTree.
        site.logsCut++;
        LumberjackLevels.awardLog(worker, level(), site.root, LumberjackLevels.mentorBonusPercent(worker, level(), station));
        site.clearStrikes();
        site.remaining.remove(next.getKey());
        station.treeChanged();
    }

    /**
     * Scatters the stack up to 0.25 blocks around the block centre. The drops are given the
     * default pickup delay and no despawn timer.
     */
    private void dropLog(BlockPos pos, ItemStack stack) {
        if (stack.isEmpty()) return;
        RandomSource random = level().getRandom();
        ItemEntity item = new ItemEntity(level(), pos.getX() + 0.5 + random.nextDouble() * 0.5 - 0.25, pos.getY() + 0.5 + random.nextDouble() * 0.5 - 0.25, pos.getZ() + 0.5 + random.nextDouble() * 0.5 - 0.25, stack);
        item.setDefaultPickUpDelay();
        item.setUnlimitedLifetime();
        level().addFreshEntity(item);
    }

    /**
     * Food goes to provisions first and the rest to the inventory; whatever does not fit is
     * dropped at the worker.
     */
    private void keep(ItemStack stack, boolean food) {
        int left = stack.getCount();
        if (food) left -= WorkerInventoryManager.addProvision(worker, stack.copy());
        if (left > 0) left -= WorkerInventoryManager.add(id(), stack.copyWithCount(left));
        if (left > 0) worker.spawnAtLocation(stack.copyWithCount(left));
        WorkerInventoryManager.save(id());
    }

    /**
     * Rewards the whole tree, records the worker's level at the station and rolls FOREST_FORAGER
     * and ORCHARD_KEEPER bonuses. With replanting on the site waits for saplings; otherwise it is
     * removed from the station.
     */
    private void finishTree() {
        LumberjackLevels.awardTree(worker, level(), site.root, site.logsCut, LumberjackLevels.mentorBonusPercent(worker, level(), station));
        station.rememberWorkerLevel(id(), LumberjackLevels.getLevel(worker), LumberjackLevels.supportedLevel(worker));
        site.logsCut = 0;
        if (WorkerSkillManager.roll(worker, LumberjackSkill.FOREST_FORAGER)) keep(new ItemStack(site.kind.sapling), false);
        if (WorkerSkillManager.roll(worker, LumberjackSkill.ORCHARD_KEEPER)) keep(new ItemStack(Items.APPLE), true);
        station.rememberHarvest(site.root);
        site.harvesting = false;
        site.awaitingPlanting = station.replant();
        if (station.replant()) {
            station.treeStatus(site, "planting");
            station.treeChanged();
        } else {
            station.removeTree(site);
        }
        stop();
    }
}
