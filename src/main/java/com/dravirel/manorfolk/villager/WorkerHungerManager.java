/*
 * Tracks each hired villager's hunger, saturation and fractional drain state as keys in the
 * villager's persistent data, and decides which foods it may eat. Per-tick calls to tick
 * accumulate drain progress and remove one hunger point each time a threshold is crossed, while
 * eat restores hunger and saturation. ensureInitialized lazily seeds all keys at full hunger, and
 * most readers call it first. Every change to hunger, saturation or the harvest-eating flag is
 * followed by FarmRegistry.updateWorker so the registry sees the new state.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FarmRegistry;
import com.dravirel.manorfolk.field.FieldCrop;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class WorkerHungerManager {
    private static final String HUNGER_TAG = "ManorfolkHunger";
    private static final String SATURATION_TAG = "ManorfolkSaturation";
    private static final String DRAIN_PROGRESS_TAG = "ManorfolkHungerDrainProgress";
    private static final String DRAIN_RATE_REMAINDER_TAG = "ManorfolkHungerDrainRateRemainder";
    /**
     * When the key is missing, getBoolean reads false, so workers start without permission to eat
     * their own harvests.
     */
    private static final String EAT_HARVESTS_TAG = "ManorfolkEatHarvestedCrops";
    private static final int LEVEL_ONE_MAX_HUNGER = 10;
    // Drain progress needed to lose one hunger point at hunger speed 1.
    private static final int DRAIN_THRESHOLD = 6880;
    // Drain progress added per tick while working and while idle; saturated workers drain slower.
    private static final int ACTIVE_DRAIN_RATE = 10;
    private static final int IDLE_DRAIN_RATE = 4;
    private static final int SATURATED_ACTIVE_DRAIN_RATE = 8;
    private static final int SATURATED_IDLE_DRAIN_RATE = 2;
    /**
     * These items are rejected by isSafeFood before their food properties are even looked at.
     */
    private static final Set<Item> EXCLUDED_FOODS = Set.of(
            Items.GOLDEN_APPLE,
            Items.ENCHANTED_GOLDEN_APPLE,
            Items.CHORUS_FRUIT,
            Items.SUSPICIOUS_STEW
    );

    private WorkerHungerManager() {}

    public static void register(Villager worker) {
        ensureInitialized(worker);
    }

    public static void tick(Villager worker) {
        // Unhired or sleeping workers neither drain nor refill, and their stored progress stays as
        // it was.
        if (!WorkerEmploymentManager.isHired(worker) || worker.isSleeping()) {
            return;
        }

        ensureInitialized(worker);
        // With hunger disabled, the worker is topped up to max. The write and registry update
        // happen only when below max, so there is no update every tick.
        if (!ManorfolkConfig.hungerEnabled()) {
            if (getHunger(worker) < getMaxHunger(worker)) {
                worker.getPersistentData().putInt(HUNGER_TAG, getMaxHunger(worker));
                FarmRegistry.updateWorker(worker);
            }
            return;
        }

        int progress = worker.getPersistentData().getInt(DRAIN_PROGRESS_TAG);
        // At speed 1 the threshold is 6880, so an unsaturated active worker (10 per tick) loses a
        // point every 688 ticks. At speed 2 it is 3440. The max keeps the threshold at least 1 for
        // very large speeds.
        int threshold = Math.max(1, (int) Math.round(DRAIN_THRESHOLD / ManorfolkConfig.hungerSpeed()));
        float saturation = getSaturation(worker);
        int baseDrainRate;
        if (WorkerStatusManager.get(worker).isActiveWork()) {
            baseDrainRate = saturation > 0.0F ? SATURATED_ACTIVE_DRAIN_RATE : ACTIVE_DRAIN_RATE;
        } else {
            baseDrainRate = saturation > 0.0F ? SATURATED_IDLE_DRAIN_RATE : IDLE_DRAIN_RATE;
        }
        progress += reducedDrainRate(worker, baseDrainRate);

        if (progress < threshold) {
            worker.getPersistentData().putInt(DRAIN_PROGRESS_TAG, progress);
            return;
        }

        // The overshoot carries into the next cycle, and only one point is lost per tick even if
        // progress is still above the threshold.
        progress -= threshold;
        worker.getPersistentData().putInt(DRAIN_PROGRESS_TAG, progress);
        // Saturation does not shield hunger here. It only selects the slower drain rates, and it
        // loses one unit in the same step that hunger drops.
        if (saturation > 0.0F) {
            worker.getPersistentData().putFloat(SATURATION_TAG, Math.max(0.0F, saturation - 1.0F));
        }
        int hunger = getHunger(worker);
        if (hunger > 0) {
            worker.getPersistentData().putInt(HUNGER_TAG, hunger - 1);
            FarmRegistry.updateWorker(worker);
        }
    }

    public static int getHunger(Villager worker) {
        ensureInitialized(worker);
        // The clamp hides stored values outside 0..max without rewriting them.
        return Math.clamp(worker.getPersistentData().getInt(HUNGER_TAG), 0, getMaxHunger(worker));
    }

    public static int getMaxHunger(Villager worker) {
        return LEVEL_ONE_MAX_HUNGER;
    }

    public static void setHunger(Villager worker, int hunger) {
        worker.getPersistentData().putInt(HUNGER_TAG, Math.clamp(hunger, 0, getMaxHunger(worker)));
        worker.getPersistentData().putFloat(SATURATION_TAG, 0.0F);
        worker.getPersistentData().putInt(DRAIN_PROGRESS_TAG, 0);
        // Clearing the drain state makes the next point drain from zero after a forced set.
        worker.getPersistentData().remove(DRAIN_RATE_REMAINDER_TAG);
        FarmRegistry.updateWorker(worker);
    }

    public static int getSeekFoodThreshold(Villager worker) {
        // With a max of 10 this gives 5, and the resume threshold below gives 8.
        return Math.max(1, (int) Math.ceil(getMaxHunger(worker) * 0.5));
    }

    public static int getResumeWorkThreshold(Villager worker) {
        return Math.max(1, (int) Math.ceil(getMaxHunger(worker) * 0.8));
    }

    public static void eat(Villager worker, FoodProperties food) {
        // The bonus applies only on the server, to a live, hired farmer whose skill roll succeeds.
        int bonus = !worker.level().isClientSide()
                && worker.isAlive()
                && WorkerEmploymentManager.isHired(worker)
                && worker.getVillagerData().getProfession() == VillagerProfession.FARMER
                && WorkerSkillManager.rollWellProvisioned(worker)
                ? FarmerSkill.EXTRA_MEAL_HUNGER
                : 0;
        int hunger = Math.min(getMaxHunger(worker), getHunger(worker) + food.nutrition() + bonus);
        // Saturation is capped at the new hunger value. For example, hunger 6 with saturation 4
        // plus 6 yields 6.
        float saturation = Math.min(hunger, getSaturation(worker) + food.saturation());
        worker.getPersistentData().putInt(HUNGER_TAG, hunger);
        worker.getPersistentData().putFloat(SATURATION_TAG, saturation);
        FarmRegistry.updateWorker(worker);
    }

    public static boolean isSafeFood(Villager worker, ItemStack stack) {
        return isSafeFood(stack, worker);
    }

    public static boolean isSafeFood(ItemStack stack) {
        return isSafeFood(stack, null);
    }

    /**
     * worker is null when called through the single-argument overload. Zero-nutrition foods and
     * foods carrying any harmful effect are rejected.
     */
    private static boolean isSafeFood(ItemStack stack, Villager worker) {
        if (stack.isEmpty() || EXCLUDED_FOODS.contains(stack.getItem())) {
            return false;
        }
        FoodProperties food = stack.getFoodProperties(worker);
        return food != null
                && food.nutrition() > 0
                && food.effects().stream().noneMatch(effect -> effect.effect().getEffect().value().getCategory() == MobEffectCategory.HARMFUL);
    }

    public static boolean mayEatHarvestedCrops(Villager worker) {
        return worker.getPersistentData().getBoolean(EAT_HARVESTS_TAG);
    }

    public static void setMayEatHarvestedCrops(Villager worker, boolean allowed) {
        worker.getPersistentData().putBoolean(EAT_HARVESTS_TAG, allowed);
        FarmRegistry.updateWorker(worker);
    }

    public static boolean mayTakeFromStorage(Villager worker, ItemStack stack) {
        if (!isSafeFood(worker, stack)) {
            return false;
        }
        // Safe food is allowed unless it is a crop from one of the worker's assigned fields and
        // the worker lacks harvest permission.
        return mayEatHarvestedCrops(worker) || !isProducedByAssignedField(worker, stack.getItem());
    }

    /**
     * Returns the amount moved for the first distinct safe harvest item that moves anything. It
     * stops with 0 once provisions are full, and the checked set skips items repeated across
     * fields or rotations.
     */
    public static int reserveHarvestedFood(Villager worker, List<FieldFlagBlockEntity> fields) {
        if (!mayEatHarvestedCrops(worker)
                || WorkerInventoryManager.provisionCount(worker.getUUID()) >= WorkerInventoryManager.maxProvisionCount(worker)) {
            return 0;
        }
        Set<Item> checked = new HashSet<>();
        for (FieldFlagBlockEntity field : fields) {
            for (FieldCrop crop : field.getCropRotation()) {
                Item harvest = crop.harvestItem();
                if (!checked.add(harvest) || !isSafeFood(worker, new ItemStack(harvest))) {
                    continue;
                }
                int moved = WorkerInventoryManager.moveCarryItemToProvisions(worker, harvest);
                if (moved > 0 || WorkerInventoryManager.provisionCount(worker.getUUID()) >= WorkerInventoryManager.maxProvisionCount(worker)) {
                    return moved;
                }
            }
        }
        return 0;
    }

    private static boolean isProducedByAssignedField(Villager worker, Item item) {
        // Off the server this reports false, so mayTakeFromStorage then allows any safe food.
        if (!(worker.level() instanceof ServerLevel level)) {
            return false;
        }
        for (BlockPos fieldPos : AssignedWorkerManager.getAssignedFieldPositions(worker, level)) {
            if (!(level.getBlockEntity(fieldPos) instanceof FieldFlagBlockEntity field)) {
                continue;
            }
            for (FieldCrop crop : field.getCropRotation()) {
                if (crop.harvestItem() == item) {
                    return true;
                }
            }
        }
        return false;
    }

    private static float getSaturation(Villager worker) {
        ensureInitialized(worker);
        return Math.max(0.0F, worker.getPersistentData().getFloat(SATURATION_TAG));
    }

    private static int reducedDrainRate(Villager worker, int baseDrainRate) {
        // Reduction is applied in hundredths with a carried remainder. With base 10 and 25%
        // reduction, the scaled value is 750: the first tick returns 7 and stores 50, and the next
        // returns 8 and stores 0, averaging 7.5.
        int reductionPercent = WorkerLevelManager.hungerReductionPercent(LumberjackLevels.benefitLevel(worker));
        // Without a reduction the fractional carry is discarded, so a later reduction starts from
        // zero.
        if (baseDrainRate <= 0 || reductionPercent <= 0) {
            worker.getPersistentData().remove(DRAIN_RATE_REMAINDER_TAG);
            return Math.max(0, baseDrainRate);
        }

        int scaledDrainRate = baseDrainRate * Math.clamp(100 - reductionPercent, 0, 100);
        int remainder = Math.clamp(worker.getPersistentData().getInt(DRAIN_RATE_REMAINDER_TAG), 0, 99);
        int total = scaledDrainRate + remainder;
        worker.getPersistentData().putInt(DRAIN_RATE_REMAINDER_TAG, total % 100);
        return total / 100;
    }

    private static void ensureInitialized(Villager worker) {
        // Only the hunger key is tested, so a worker with that key but no other keys is not
        // reseeded.
        if (!worker.getPersistentData().contains(HUNGER_TAG)) {
            worker.getPersistentData().putInt(HUNGER_TAG, getMaxHunger(worker));
            worker.getPersistentData().putFloat(SATURATION_TAG, 0.0F);
            worker.getPersistentData().putInt(DRAIN_PROGRESS_TAG, 0);
            worker.getPersistentData().putInt(DRAIN_RATE_REMAINDER_TAG, 0);
        }
    }
}
