/*
 * Tracks how many distinct safe foods a hired farmer, lumberjack or shepherd keeps in their
 * unlocked provision slots, and turns that variety into a level cap and an XP bonus. Everything is
 * stored in one compound tag in the villager's persistent data. tick runs each server tick: it
 * first counts down the remembered last meals, then advances the per-tier grace timers and the
 * balanced-diet counter through advance. supportedLevel and xpBonusPercent read that state back,
 * and benefitVariety lets recently eaten last-of-their-kind foods still count while the villager
 * stays fed.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Mixes fed crops over one shared day, plus a last-meal tail a generous cook stretches — shared variety grants up to level 10; rewards need nourishment. */
public final class WorkerDietManager {
    public static final int REFILL_GRACE_TICKS = 20 * 60;
    /**
     * 24000 ticks, which is 20 minutes at 20 ticks per second, of unbroken full variety are needed
     * before xpBonusPercent pays out.
     */
    public static final int BALANCED_DIET_TICKS = 20 * 1200;

    /**
     * Root compound holding Grace2 to Grace4, Slots, Maintained, LastMeals and LastingVariety.
     */
    private static final String DIET_TAG = "ManorfolkDiet";
    private static final String LAST_MEALS = "LastMeals";
    private static final String LASTING_CAP = "LastingVariety";

    private WorkerDietManager() {
    }

    /** Counts the distinct safe foods currently held in the unlocked provision slots. */
    public static int foodVariety(Villager worker) {
        return provisionFoods(worker).size();
    }

    /**
     * Scans slots from PROVISIONS_START up to the unlocked count, so locked slots never count; two
     * stacks of the same item add only one entry to the set.
     */
    static Set<Item> provisionFoods(Villager worker) {
        Set<Item> foods = new HashSet<>();
        Container inventory = WorkerInventoryManager.get(worker.getUUID());
        int end = WorkerInventoryManager.PROVISIONS_START + WorkerInventoryManager.unlockedProvisionSlots(worker);
        for (int slot = WorkerInventoryManager.PROVISIONS_START; slot < end; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (WorkerHungerManager.isSafeFood(worker, stack)) {
                foods.add(stack.getItem());
            }
        }
        return foods;
    }

    /**
     * Records a meal only when that item is now gone from the provisions, meaning the last of that
     * food was just eaten, and only for a hired diet worker with a lasting-meal rank that grants
     * extra ticks.
     */
    static void onMealConsumed(Villager worker, ItemStack eaten, int varietyBefore) {
        int extra = FarmerSkill.lastingMealExtraTicks(WorkerSkillManager.lastingMealRank(worker));
        if (worker.level().isClientSide() || !worker.isAlive() || extra == 0
            || !WorkerEmploymentManager.isHired(worker) || !hasDiet(worker)
            || !WorkerHungerManager.isSafeFood(worker, eaten)
            || provisionFoods(worker).contains(eaten.getItem())) {
            return;
        }
        CompoundTag diet = worker.getPersistentData().getCompound(DIET_TAG);
        CompoundTag meals = diet.getCompound(LAST_MEALS);
        // Keyed by the item's registry id string, with a lifetime of the configured food grace
        // plus the skill's extra ticks.
        meals.putInt(BuiltInRegistries.ITEM.getKey(eaten.getItem()).toString(), ManorfolkConfig.foodGraceTicks() + extra);
        diet.put(LAST_MEALS, meals);
        // Remembers the variety held before the meal, clamped to the unlocked slots, so remembered
        // foods can never lift variety above what was actually held.
        diet.putInt(LASTING_CAP, Math.clamp(varietyBefore, 0, WorkerInventoryManager.unlockedProvisionSlots(worker)));
        worker.getPersistentData().put(DIET_TAG, diet);
    }

    /**
     * Adds remembered meals with ticks left that still pass isSafeFood to the real foods, but only
     * for a fed, hired diet worker with a lasting-meal rank; otherwise returns the real count.
     */
    static int benefitVariety(Villager worker) {
        Set<Item> foods = provisionFoods(worker);
        int actual = foods.size();
        if (WorkerSkillManager.lastingMealRank(worker) == 0 || WorkerHungerManager.getHunger(worker) <= 0
            || !WorkerEmploymentManager.isHired(worker) || !hasDiet(worker)) {
            return actual;
        }
        CompoundTag diet = worker.getPersistentData().getCompound(DIET_TAG);
        CompoundTag meals = diet.getCompound(LAST_MEALS);
        for (String key : meals.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            if (meals.getInt(key) > 0 && id != null) {
                BuiltInRegistries.ITEM.getOptional(id)
                    .filter(item -> WorkerHungerManager.isSafeFood(worker, new ItemStack(item)))
                    .ifPresent(foods::add);
            }
        }
        int cap = Math.clamp(diet.getInt(LASTING_CAP), 0, WorkerInventoryManager.unlockedProvisionSlots(worker));
        // Example: 3 slots held 3 foods and the last carrot is eaten, so the cap is 3, actual is 2
        // and the union is 3, giving 3; actual is never lowered.
        return Math.max(actual, Math.min(cap, foods.size()));
    }

    /**
     * Counts each remembered meal down by one tick and drops it once time runs out, the food is
     * restocked, the villager is unfed, the skill bonus is gone or the id no longer resolves.
     */
    private static void tickLastMeals(Villager worker, CompoundTag diet) {
        int extra = FarmerSkill.lastingMealExtraTicks(WorkerSkillManager.lastingMealRank(worker));
        CompoundTag meals = diet.getCompound(LAST_MEALS);
        Set<Item> actual = provisionFoods(worker);
        // Iterates a copy of the keys because entries are removed inside the loop.
        for (String key : Set.copyOf(meals.getAllKeys())) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
            // Clamping first means a stored value above grace plus extra, for example after the
            // skill rank falls, is cut down to the current maximum.
            int remaining = Math.clamp(meals.getInt(key), 0, ManorfolkConfig.foodGraceTicks() + extra) - 1;
            if (extra == 0 || WorkerHungerManager.getHunger(worker) <= 0 || item == null
                || actual.contains(item) || !hasDiet(worker) || remaining <= 0) {
                meals.remove(key);
            } else {
                meals.putInt(key, remaining);
            }
        }
        // Once no meals remain, the cap is cleared with them so a stale LastingVariety cannot
        // apply to a later meal.
        if (meals.isEmpty()) {
            diet.remove(LAST_MEALS);
            diet.remove(LASTING_CAP);
        } else {
            diet.put(LAST_MEALS, meals);
        }
    }

    public static void tick(Villager worker) {
        if (worker.level().isClientSide() || !WorkerEmploymentManager.isHired(worker)) return;
        CompoundTag diet = worker.getPersistentData().getCompound(DIET_TAG);
        tickLastMeals(worker, diet);
        worker.getPersistentData().put(DIET_TAG, diet);
        int slots = WorkerInventoryManager.unlockedProvisionSlots(worker);
        int maintained = Math.clamp(diet.getInt("Maintained"), 0, BALANCED_DIET_TICKS);
        // True when the real variety has dropped below the slots but remembered meals still cover
        // them; advance would then reset Maintained to 0, so the value read before it is written
        // back, freezing progress instead of losing it.
        boolean preserve = diet.getInt("Slots") == slots && foodVariety(worker) < slots
            && benefitVariety(worker) >= slots && WorkerHungerManager.getHunger(worker) > 0;
        advance(diet, foodVariety(worker), slots, WorkerHungerManager.getHunger(worker) > 0);
        if (preserve) diet.putInt("Maintained", maintained);
        worker.getPersistentData().put(DIET_TAG, diet);
    }

    /**
     * For each tier from 2 to 4, grace refills to the full configured value while variety reaches
     * the tier, otherwise it counts down by one; it is forced to 0 when the tier exceeds the slots
     * or the villager is unfed.
     */
    static void advance(CompoundTag diet, int variety, int slots, boolean fed) {
        for (int tier = 2; tier <= 4; tier++) {
            String key = "Grace" + tier;
            int grace = Math.clamp(diet.getInt(key), 0, ManorfolkConfig.foodGraceTicks());
            diet.putInt(key, tier <= slots && fed ? (variety >= tier ? ManorfolkConfig.foodGraceTicks() : Math.max(0, grace - 1)) : 0);
        }
        int maintained = Math.clamp(diet.getInt("Maintained"), 0, BALANCED_DIET_TICKS);
        // Changing the number of unlocked slots restarts the balanced-diet counter.
        if (diet.getInt("Slots") != slots) maintained = 0;
        diet.putInt("Slots", slots);
        // Counts up to BALANCED_DIET_TICKS only with at least two slots, all of them varied, and
        // the villager fed; any miss drops it straight to 0.
        diet.putInt("Maintained", slots > 1 && variety >= slots && fed
            ? Math.min(BALANCED_DIET_TICKS, maintained + 1) : 0);
    }

    static boolean hasDiet(Villager worker) {
        return worker.getVillagerData().getProfession() == VillagerProfession.FARMER
            || LumberjackLevels.isLumberjack(worker) || ShepherdLevels.isShepherd(worker);
    }

    /**
     * Farmer is checked first, then shepherd, then lumberjack; any other villager earns 0.
     */
    static int earnedLevel(Villager worker) {
        if (worker.getVillagerData().getProfession() == VillagerProfession.FARMER) {
            return WorkerLevelManager.getFarmerLevel(worker);
        }
        if (ShepherdLevels.isShepherd(worker)) {
            return ShepherdLevels.getLevel(worker);
        }
        return LumberjackLevels.isLumberjack(worker) ? LumberjackLevels.getLevel(worker) : 0;
    }

    public static int supportedFarmerLevel(Villager worker) {
        if (worker.getVillagerData().getProfession() != VillagerProfession.FARMER) return 0;
        return supportedLevel(worker);
    }

    public static int supportedLumberjackLevel(Villager worker) {
        return LumberjackLevels.isLumberjack(worker) ? supportedLevel(worker) : 0;
    }

    public static int supportedShepherdLevel(Villager worker) {
        return ShepherdLevels.isShepherd(worker) ? supportedLevel(worker) : 0;
    }

    /**
     * Variety is raised to any tier whose grace timer is still running, up to foodSlots of the
     * earned level, so a short gap in the food supply does not drop the cap at once; a villager
     * with no hunger gets variety 0 and so a cap of 3.
     */
    static int supportedLevel(Villager worker) {
        int earned = earnedLevel(worker);
        if (!ManorfolkConfig.foodVarietyRequired()) return earned;
        int variety = benefitVariety(worker);
        CompoundTag diet = worker.getPersistentData().getCompound(DIET_TAG);
        if (WorkerHungerManager.getHunger(worker) > 0) {
            for (int tier = 2; tier <= WorkerLevelManager.foodSlots(earned); tier++) {
                if (diet.getInt("Grace" + tier) > 0) variety = Math.max(variety, tier);
            }
        } else {
            variety = 0;
        }
        return supportedLevel(earned, variety);
    }

    /**
     * Example: earned level 8 with variety 2 gives a cap of 6, so 6 is returned; variety 4 or more
     * allows up to 10.
     */
    static int supportedLevel(int earned, int variety) {
        int cap = switch (variety) {
            case 0, 1 -> 3;
            case 2 -> 6;
            case 3 -> 9;
            default -> 10;
        };
        return Math.clamp(earned, 0, cap);
    }

    public static int xpBonusPercent(Villager worker) {
        if (worker.getVillagerData().getProfession() != VillagerProfession.FARMER
            && !LumberjackLevels.isLumberjack(worker) && !ShepherdLevels.isShepherd(worker)) return 0;
        if (!ManorfolkConfig.foodVarietyXpBonus()) return 0;
        int slots = WorkerInventoryManager.unlockedProvisionSlots(worker);
        CompoundTag diet = worker.getPersistentData().getCompound(DIET_TAG);
        // Needs full variety held for the whole balanced period; with 4 slots the bonus is (4 - 1)
        // * 5 = 15 percent.
        return slots > 1 && diet.getInt("Slots") == slots && benefitVariety(worker) >= slots
            && WorkerHungerManager.getHunger(worker) > 0 && diet.getInt("Maintained") >= BALANCED_DIET_TICKS
            ? (slots - 1) * 5 : 0;
    }

    /**
     * Reports balanced-diet progress only while the slot count is unchanged, variety covers every
     * slot and the villager is fed; otherwise 0.
     */
    public static int maintainedTicks(Villager worker) {
        CompoundTag diet = worker.getPersistentData().getCompound(DIET_TAG);
        int slots = WorkerInventoryManager.unlockedProvisionSlots(worker);
        return diet.getInt("Slots") == slots && benefitVariety(worker) >= slots
            && WorkerHungerManager.getHunger(worker) > 0 ? Math.clamp(diet.getInt("Maintained"), 0, BALANCED_DIET_TICKS) : 0;
    }
}
