package com.dravirel.manorfolk.menu;

import com.dravirel.manorfolk.registry.ManorfolkMenus;
import com.dravirel.manorfolk.registry.ManorfolkProfessions;
import com.dravirel.manorfolk.villager.FarmerSkill;
import com.dravirel.manorfolk.villager.LumberjackLevels;
import com.dravirel.manorfolk.villager.LumberjackSkill;
import com.dravirel.manorfolk.villager.ShepherdLevels;
import com.dravirel.manorfolk.villager.ShepherdSkill;
import com.dravirel.manorfolk.villager.WorkerDietManager;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerHungerManager;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkerLevelManager;
import com.dravirel.manorfolk.villager.WorkerSkillManager;
import com.dravirel.manorfolk.villager.WorkerStatus;
import com.dravirel.manorfolk.villager.WorkerStatusManager;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A hired worker's management menu. Slots 0-9 are the worker's own inventory (0-1 tools, 2-5
 * provisions, 6-9 carried), then the player's 27 inventory and 9 hotbar slots. Everything else the
 * screen shows is computed on the server and mirrored to the client through data slots.
 * Button ids: 0 buys a skill point, 10 + n spends one on the current profession's skill with menu
 * id n.
 */
public class WorkerInventoryMenu extends AbstractContainerMenu {
    public static final int BUY_POINT_BUTTON = 0;
    public static final int SPEND_POINT_BASE = 10;
    private static final int WORKER_SLOTS = WorkerInventoryManager.SIZE;
    private static final int PLAYER_SLOTS_END = WORKER_SLOTS + 36;
    /** Beyond this squared distance (8 blocks) the menu closes. */
    private static final double MAX_DISTANCE_SQR = 64.0;

    // Data slot layout. Skill ranks follow, one per skill of each tree, in declaration order.
    private static final int PROFESSION = 0, STATUS = 1, HUNGER = 2, MAX_HUNGER = 3, LEVEL = 4, XP = 5,
            XP_TO_NEXT = 6, SUPPORTED_LEVEL = 7, FOOD_VARIETY = 8, DIET_XP_BONUS = 9, DIET_PROGRESS = 10,
            MENTOR_BONUS = 11, PROVISION_SLOTS = 12, CAN_TRAIN = 13, EMERALDS = 14, SKILL_POINTS = 15,
            PURCHASED_POINTS = 16, FARMER_RANKS = 17;
    private static final int LUMBERJACK_RANKS = FARMER_RANKS + FarmerSkill.values().length;
    private static final int SHEPHERD_RANKS = LUMBERJACK_RANKS + LumberjackSkill.values().length;
    private static final int DATA_COUNT = SHEPHERD_RANKS + ShepherdSkill.values().length;

    private final UUID villagerId;
    /** The worker on the server; null on the client, which only has the synced data. */
    private final Villager worker;
    private final ContainerData data;
    /** Client-side only: the screen hides every slot while a tab other than the inventory shows. */
    private boolean inventoryVisible = true;

    /** Server side, opened by ManorfolkCommands.openWorkerInventory, which writes the worker's UUID. */
    public WorkerInventoryMenu(int containerId, Inventory playerInventory, Villager worker) {
        this(containerId, playerInventory, worker.getUUID(), worker,
                WorkerInventoryManager.get(worker.getUUID()), new WorkerData(worker, playerInventory.player));
    }

    /** Client side: reads the one UUID the server wrote; the slots fill in from the server. */
    public WorkerInventoryMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, buf.readUUID(), null,
                new SimpleContainer(WORKER_SLOTS), new SimpleContainerData(DATA_COUNT));
    }

    private WorkerInventoryMenu(int containerId, Inventory playerInventory, UUID villagerId, Villager worker,
                                Container container, ContainerData data) {
        super(ManorfolkMenus.WORKER_INVENTORY.get(), containerId);
        this.villagerId = villagerId;
        this.worker = worker;
        this.data = data;
        // Positions match the panels WorkerInventoryMenuScreen draws: tools and provisions side by
        // side, carried items below, the player's inventory at the bottom.
        for (int slot = 0; slot < WORKER_SLOTS; slot++) {
            int x = slot < WorkerInventoryManager.PROVISIONS_START ? 40 + slot * 22
                    : slot < WorkerInventoryManager.CARRY_START ? 146 + (slot - WorkerInventoryManager.PROVISIONS_START) * 24
                    : 180 + (slot - WorkerInventoryManager.CARRY_START) * 20;
            int y = slot < WorkerInventoryManager.CARRY_START ? 111 : 160;
            addSlot(new WorkerSlot(container, slot, x, y));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new PlayerSlot(playerInventory, column + row * 9 + 9, 60 + column * 18, 209 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new PlayerSlot(playerInventory, column, 60 + column * 18, 267));
        }
        addDataSlots(data);
    }

    public UUID getVillagerId() {
        return villagerId;
    }

    public void setInventoryVisible(boolean visible) {
        inventoryVisible = visible;
    }

    public VillagerProfession getProfession() {
        VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.byId(data.get(PROFESSION));
        return profession == null ? VillagerProfession.NONE : profession;
    }

    public boolean hasFarmerProgress() {
        return getProfession() == VillagerProfession.FARMER;
    }

    public boolean isLumberjack() {
        return ManorfolkProfessions.LUMBERJACK.isBound() && getProfession() == ManorfolkProfessions.LUMBERJACK.get();
    }

    public boolean isShepherd() {
        return ManorfolkProfessions.SHEPHERD.isBound() && getProfession() == ManorfolkProfessions.SHEPHERD.get();
    }

    public boolean isUnemployed() {
        return getProfession() == VillagerProfession.NONE;
    }

    public WorkerStatus getWorkerStatus() {
        int ordinal = data.get(STATUS);
        return ordinal >= 0 && ordinal < WorkerStatus.values().length ? WorkerStatus.values()[ordinal] : WorkerStatus.UNASSIGNED;
    }

    public int getHunger() {
        return data.get(HUNGER);
    }

    public int getMaxHunger() {
        return data.get(MAX_HUNGER);
    }

    /** The level in the worker's own trade: farmer, lumberjack or shepherd. */
    public int getTradeLevel() {
        return data.get(LEVEL);
    }

    public int getTradeXp() {
        return data.get(XP);
    }

    public int getTradeXpToNext() {
        return data.get(XP_TO_NEXT);
    }

    /** The level the worker's diet currently supports, which its trade benefits use. */
    public int getSupportedTradeLevel() {
        return data.get(SUPPORTED_LEVEL);
    }

    public int getFoodVariety() {
        return data.get(FOOD_VARIETY);
    }

    public int getDietXpBonus() {
        return data.get(DIET_XP_BONUS);
    }

    public int getDietProgressPercent() {
        return data.get(DIET_PROGRESS);
    }

    public int getMentorBonus() {
        return data.get(MENTOR_BONUS);
    }

    public int getProvisionSlots() {
        return data.get(PROVISION_SLOTS);
    }

    /** Whether menu slot index (2-5) is one of the worker's unlocked provision slots. */
    public boolean isProvisionUnlocked(int slot) {
        return slot >= WorkerInventoryManager.PROVISIONS_START
                && slot < WorkerInventoryManager.PROVISIONS_START + getProvisionSlots();
    }

    public boolean canTrainSkills() {
        return data.get(CAN_TRAIN) != 0;
    }

    /** Payment items in the viewing player's main inventory. */
    public int getTrainingEmeralds() {
        return data.get(EMERALDS);
    }

    public int getSkillPoints() {
        return data.get(SKILL_POINTS);
    }

    /** Points bought for the current trade's tree: unspent plus spent. */
    public int getPurchasedSkillPoints() {
        return data.get(PURCHASED_POINTS);
    }

    public int getPurchasedLumberjackSkillPoints() {
        return isLumberjack() ? getPurchasedSkillPoints() : 0;
    }

    public int getPurchasedShepherdSkillPoints() {
        return isShepherd() ? getPurchasedSkillPoints() : 0;
    }

    public int getSkillRank(FarmerSkill skill) {
        return data.get(FARMER_RANKS + skill.ordinal());
    }

    public int getLumberjackSkillRank(LumberjackSkill skill) {
        return data.get(LUMBERJACK_RANKS + skill.ordinal());
    }

    public int getShepherdSkillRank(ShepherdSkill skill) {
        return data.get(SHEPHERD_RANKS + skill.ordinal());
    }

    /** Buying and spending points run on the server only; the data slots then show the result. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!(player instanceof ServerPlayer serverPlayer) || worker == null
                || serverPlayer.containerMenu != this || !stillValid(serverPlayer)) return false;
        if (id == BUY_POINT_BUTTON) {
            return WorkerSkillManager.purchasePoint(serverPlayer, worker);
        }
        if (id < SPEND_POINT_BASE) return false;
        int skill = id - SPEND_POINT_BASE;
        // Each addPoint refuses a skill outside the worker's own tree or an unknown id (null).
        if (LumberjackLevels.isLumberjack(worker)) {
            return WorkerSkillManager.addPoint(serverPlayer, worker, LumberjackSkill.byMenuId(skill));
        }
        if (ShepherdLevels.isShepherd(worker)) {
            return WorkerSkillManager.addPoint(serverPlayer, worker, ShepherdSkill.byMenuId(skill));
        }
        return WorkerSkillManager.addPoint(serverPlayer, worker, FarmerSkill.byMenuId(skill));
    }

    @Override
    public boolean stillValid(Player player) {
        // The client trusts the server, which closes the menu when this fails.
        return worker == null || worker.isAlive() && !worker.isRemoved() && worker.level() == player.level()
                && player.distanceToSqr(worker) <= MAX_DISTANCE_SQR && WorkerEmploymentManager.isHired(worker);
    }

    /**
     * Shift-click sends worker items to the player, and player items to the worker's provisions
     * (food, where unlocked) or else its carried slots; tools are placed by hand.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < WORKER_SLOTS
                ? moveItemStackTo(stack, WORKER_SLOTS, PLAYER_SLOTS_END, true)
                : moveItemStackTo(stack, WorkerInventoryManager.PROVISIONS_START, WorkerInventoryManager.CARRY_START, false)
                        | moveItemStackTo(stack, WorkerInventoryManager.CARRY_START, WORKER_SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (worker != null) {
            WorkerInventoryManager.save(villagerId);
        }
    }

    /** A worker slot: hidden off the inventory tab; tools hold one item, provisions only safe food up to the cap. */
    private final class WorkerSlot extends Slot {
        WorkerSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean isActive() {
            return inventoryVisible;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            int index = getContainerSlot();
            return index < WorkerInventoryManager.PROVISIONS_START || index >= WorkerInventoryManager.CARRY_START
                    || isProvisionUnlocked(index) && WorkerHungerManager.isSafeFood(stack);
        }

        @Override
        public int getMaxStackSize() {
            int index = getContainerSlot();
            return index < WorkerInventoryManager.PROVISIONS_START ? 1
                    : index < WorkerInventoryManager.CARRY_START ? WorkerInventoryManager.MAX_PROVISIONS
                    : super.getMaxStackSize();
        }
    }

    private final class PlayerSlot extends Slot {
        PlayerSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean isActive() {
            return inventoryVisible;
        }
    }

    /** Live values read from the worker and the viewing player each time the menu syncs. */
    private record WorkerData(Villager worker, Player viewer) implements ContainerData {
        @Override
        public int get(int index) {
            if (index >= SHEPHERD_RANKS) {
                return WorkerSkillManager.rank(worker, ShepherdSkill.values()[index - SHEPHERD_RANKS]);
            }
            if (index >= LUMBERJACK_RANKS) {
                return WorkerSkillManager.rank(worker, LumberjackSkill.values()[index - LUMBERJACK_RANKS]);
            }
            if (index >= FARMER_RANKS) {
                return WorkerSkillManager.rank(worker, FarmerSkill.values()[index - FARMER_RANKS]);
            }
            boolean lumberjack = LumberjackLevels.isLumberjack(worker);
            boolean shepherd = ShepherdLevels.isShepherd(worker);
            // Data slots travel as 16-bit values, so larger counts are capped rather than wrapped.
            int value = switch (index) {
                case PROFESSION -> BuiltInRegistries.VILLAGER_PROFESSION.getId(worker.getVillagerData().getProfession());
                case STATUS -> WorkerStatusManager.get(worker).ordinal();
                case HUNGER -> WorkerHungerManager.getHunger(worker);
                case MAX_HUNGER -> WorkerHungerManager.getMaxHunger(worker);
                case LEVEL -> lumberjack ? LumberjackLevels.getLevel(worker)
                        : shepherd ? ShepherdLevels.getLevel(worker) : WorkerLevelManager.getFarmerLevel(worker);
                case XP -> lumberjack ? LumberjackLevels.getXp(worker)
                        : shepherd ? ShepherdLevels.getXp(worker) : WorkerLevelManager.getFarmerXp(worker);
                case XP_TO_NEXT -> lumberjack ? LumberjackLevels.getXpToNext(worker)
                        : shepherd ? ShepherdLevels.getXpToNext(worker) : WorkerLevelManager.getFarmerXpToNext(worker);
                case SUPPORTED_LEVEL -> LumberjackLevels.benefitLevel(worker);
                case FOOD_VARIETY -> WorkerDietManager.foodVariety(worker);
                case DIET_XP_BONUS -> WorkerDietManager.xpBonusPercent(worker);
                case DIET_PROGRESS -> WorkerDietManager.maintainedTicks(worker) * 100 / WorkerDietManager.BALANCED_DIET_TICKS;
                case MENTOR_BONUS -> !(worker.level() instanceof ServerLevel level) ? 0
                        : lumberjack ? LumberjackLevels.mentorBonusPercent(worker, level)
                        : shepherd ? ShepherdLevels.mentorBonusPercent(worker, level)
                        : WorkerLevelManager.masterFarmerFieldBonusPercent(worker, level);
                case PROVISION_SLOTS -> WorkerInventoryManager.unlockedProvisionSlots(worker);
                case CAN_TRAIN -> viewer instanceof ServerPlayer player && WorkerSkillManager.canTrain(player, worker) ? 1 : 0;
                case EMERALDS -> viewer instanceof ServerPlayer player ? WorkerSkillManager.emeralds(player) : 0;
                case SKILL_POINTS -> WorkerSkillManager.points(worker);
                case PURCHASED_POINTS -> WorkerSkillManager.points(worker) + WorkerSkillManager.spentPoints(worker);
                default -> 0;
            };
            return Math.min(value, Short.MAX_VALUE);
        }

        /** Read-only: client writes are ignored and every value is recomputed on the server. */
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
