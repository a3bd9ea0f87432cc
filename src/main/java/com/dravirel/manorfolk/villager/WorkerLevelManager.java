/*
 * Tracks farmer level and experience in the villager's persistent data, and turns a level into
 * concrete perks: carry capacity, field count and size, food slots, bone meal, tool wear, work
 * speed and hunger reduction. Most perks are step functions or table lookups with the level
 * clamped to 0..10. The Villager overloads read WorkerDietManager.supportedFarmerLevel rather than
 * the stored level. Experience comes from field actions through awardFarmerActionXp, which first
 * applies a per-action, per-position cooldown measured in game days. It then adds a percentage
 * bonus from Master mentorship and diet, carrying fractional bonus points between awards. Every
 * level or XP write goes through setFarmerProgress, which also notifies FarmRegistry.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FarmRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;

public final class WorkerLevelManager {
    public static final int MAX_FARMER_LEVEL = 10;

    /**
     * Indexed by current level 0..9: the XP needed to reach the next level. Level 10 has no entry,
     * and xpToNextFarmerLevel returns 0 for it.
     */
    private static final int[] FARMER_XP_TO_NEXT = new int[] {
        1000, 1500, 2000, 3000, 4000, 5500, 7000, 9000, 11000, 14000
    };
    /**
     * These two tables have eleven entries, one per level 0..10, so the clamped level can be used
     * directly as the index.
     */
    private static final int[] FARMER_MAX_FIELDS_BY_LEVEL = new int[] {
        1, 1, 1, 1, 1, 2, 2, 2, 2, 3, 5
    };
    private static final int[] FARMER_MAX_FIELD_SIZE_BY_LEVEL = new int[] {
        81, 81, 81, 81, 81, 100, 100, 130, 130, 150, 200
    };
    private static final int MASTER_FARMER_FIELD_BONUS_PERCENT = 10;

    private static final String FARMER_LEVEL_TAG = "ManorfolkFarmerLevel";
    private static final String FARMER_XP_TAG = "ManorfolkFarmerXp";
    private static final String FARMER_XP_COOLDOWNS_TAG = "ManorfolkFarmerXpCooldowns";
    private static final String XP_BONUS_REMAINDER_TAG = "ManorfolkFarmerXpBonusRemainder";

    private WorkerLevelManager() {
    }

    public static int getFarmerLevel(Villager villager) {
        // An absent tag reads as 0, so a new farmer starts at level 0. Out-of-range stored values
        // are pulled back to 0..10.
        return Math.clamp(villager.getPersistentData().getInt(FARMER_LEVEL_TAG), 0, MAX_FARMER_LEVEL);
    }

    public static int getFarmerXp(Villager villager) {
        // At Master level XP is always reported as 0, whatever is stored.
        if (getFarmerLevel(villager) >= MAX_FARMER_LEVEL) return 0;
        return Math.max(0, villager.getPersistentData().getInt(FARMER_XP_TAG));
    }

    public static int getFarmerXpToNext(Villager villager) {
        return xpToNextFarmerLevel(getFarmerLevel(villager));
    }

    public static int xpToNextFarmerLevel(int level) {
        return level >= 0 && level < MAX_FARMER_LEVEL ? FARMER_XP_TO_NEXT[level] : 0;
    }

    public static int seedCropCarryCapacity(int level) {
        int safeLevel = Math.clamp(level, 0, MAX_FARMER_LEVEL);
        // Ten per level up to 5, then fifteen per level after that. Level 0 gives 25, level 5
        // gives 75 from both formulas, level 6 gives 90 and level 10 gives 150.
        if (safeLevel <= 5) return 25 + (safeLevel * 10);
        return 75 + ((safeLevel - 5) * 15);
    }

    public static int seedCropCarryCapacity(Villager villager) {
        return seedCropCarryCapacity(WorkerDietManager.supportedFarmerLevel(villager));
    }

    public static int maxFields(int level) {
        return FARMER_MAX_FIELDS_BY_LEVEL[Math.clamp(level, 0, MAX_FARMER_LEVEL)];
    }

    public static int maxFields(Villager villager) {
        return maxFields(WorkerDietManager.supportedFarmerLevel(villager));
    }

    public static int maxFieldSize(int level) {
        return FARMER_MAX_FIELD_SIZE_BY_LEVEL[Math.clamp(level, 0, MAX_FARMER_LEVEL)];
    }

    public static int maxFieldSize(Villager villager) {
        return maxFieldSize(WorkerDietManager.supportedFarmerLevel(villager));
    }

    public static int foodSlots(int level) {
        int safeLevel = Math.clamp(level, 0, MAX_FARMER_LEVEL);
        if (safeLevel >= 7) return 4;
        if (safeLevel >= 5) return 3;
        if (safeLevel >= 3) return 2;
        return 1;
    }

    /** The level that first provides the requested carried-food capacity. */
    public static int foodSlotUnlockLevel(int slots) {
        // Finds the lowest level whose food slots reach the request. For example, 3 slots first
        // appear at level 5, and a request of 1 or less returns 0. A request above 4 is never met,
        // so it returns MAX_FARMER_LEVEL.
        for (int level = 0; level <= MAX_FARMER_LEVEL; level++) if (foodSlots(level) >= slots) return level;
        return MAX_FARMER_LEVEL;
    }

    public static boolean canUseBoneMeal(int level) {
        return level >= 7;
    }

    public static boolean canUseBoneMeal(Villager villager) {
        return canUseBoneMeal(WorkerDietManager.supportedFarmerLevel(villager));
    }

    public static int boneMealSpeedPercent(int level) {
        return level >= 8 ? 15 : 0;
    }

    public static int toolWearReductionPercent(int level) {
        int safeLevel = Math.clamp(level, 0, MAX_FARMER_LEVEL);
        if (safeLevel >= 10) return 30;
        if (safeLevel >= 8) return 20;
        if (safeLevel >= 4) return 10;
        return 0;
    }

    public static int toolWearReductionPercent(Villager villager) {
        return toolWearReductionPercent(WorkerDietManager.supportedFarmerLevel(villager));
    }

    /** Level knowledge and Master mentorship may reduce wear, but no field may push it below zero. */
    public static int effectiveToolWearReductionPercent(Villager villager, ServerLevel level, FieldFlagBlockEntity field) {
        // Adds level-based reduction and the mentorship bonus, capped at 100 percent.
        return Math.min(100, toolWearReductionPercent(villager)
            + masterFarmerFieldBonusPercent(villager, level, field));
    }

    public static int workSpeedPercent(int level) {
        int safeLevel = Math.clamp(level, 0, MAX_FARMER_LEVEL);
        // The bonuses add up across thresholds. Level 6 gives 10+15+15 = 40 percent, and level 10
        // gives 70, which exactly cancels the 70-point base pause in fieldActionDelayTicks.
        int percent = 0;
        if (safeLevel >= 2) percent += 10;
        if (safeLevel >= 4) percent += 15;
        if (safeLevel >= 6) percent += 15;
        if (safeLevel >= 9) percent += 15;
        if (safeLevel >= 10) percent += 15;
        return percent;
    }

    public static int workSpeedPercent(Villager villager) {
        return workSpeedPercent(WorkerDietManager.supportedFarmerLevel(villager));
    }

    public static int fieldActionDelayTicks(Villager villager, ServerLevel level, FieldFlagBlockEntity field, boolean boneMeal) {
        return fieldActionDelayTicks(WorkerDietManager.supportedFarmerLevel(villager),
            masterFarmerFieldBonusPercent(villager, level, field), boneMeal);
    }

    static int fieldActionDelayTicks(int level, int mentorPercent, boolean boneMeal) {
        // The pause above the base 12 ticks starts at 70 percent and shrinks with work speed and
        // with mentorship, which is clamped to 10 here whatever the configured bonus is.
        int extraPause = Math.max(0, 70 - workSpeedPercent(level)
            - Math.clamp(mentorPercent, 0, 10));
        // Level 0 without a mentor gives 12 * 1.7 = 20.4, rounded to 20. For level 8 with a 10
        // percent mentor and bone meal, the pause is 70-40-10 = 20, the delay is 14.4 / 1.15 =
        // 12.52, and the result is 13. The result never drops below 12.
        float delay = 12f * (1f + extraPause / 100f);
        if (boneMeal) delay /= 1f + boneMealSpeedPercent(level) / 100f;
        return Math.max(12, Math.round(delay));
    }

    /** The Master bonus granted on any loaded assigned field, or zero. */
    public static int masterFarmerFieldBonusPercent(Villager villager, ServerLevel level) {
        // Checks the villager's loaded assigned fields in order and returns the configured bonus
        // as soon as one field qualifies. If the configured bonus is 0, the per-field call yields
        // 0 and no field qualifies.
        if (getFarmerLevel(villager) >= MAX_FARMER_LEVEL) return 0;
        for (BlockPos fieldPos : AssignedWorkerManager.getAssignedFieldPositions(villager, level)) {
            if (!level.hasChunkAt(fieldPos)) continue;
            if (level.getBlockEntity(fieldPos) instanceof FieldFlagBlockEntity field
                && masterFarmerFieldBonusPercent(villager, level, field) > 0) {
                return ManorfolkConfig.masterBonusPercent();
            }
        }
        return 0;
    }

    /**
     * Bonus for a farmer below Level 10 that shares this field with an eligible Level 10 coworker of the same Estate;
     * both must be live, assigned and within range of this field.
     */
    public static int masterFarmerFieldBonusPercent(
        Villager villager,
        ServerLevel level,
        FieldFlagBlockEntity field
    ) {
        // The learner's own stored level must be below 10, and the learner must pass the same
        // eligibility checks as the mentor.
        if (getFarmerLevel(villager) >= MAX_FARMER_LEVEL || !eligibleFieldWorker(villager, level, field)) return 0;
        for (UUID workerId : field.getAssignedVillagerIds()) {
            if (workerId.equals(villager.getUUID())) continue;
            // Coworkers that are not loaded as entities in this level are skipped.
            Entity entity = level.getEntity(workerId);
            if (!(entity instanceof Villager coworker)) continue;
            if (!WorkerEmploymentManager.getEstateId(coworker).equals(WorkerEmploymentManager.getEstateId(villager))) continue;
            // The mentor is judged by its diet-supported level, not its stored level, so a stored
            // Master whose diet does not support level 10 does not mentor.
            if (eligibleFieldWorker(coworker, level, field)
                && WorkerDietManager.supportedFarmerLevel(coworker) == MAX_FARMER_LEVEL) {
                return ManorfolkConfig.masterBonusPercent();
            }
        }
        return 0;
    }

    private static boolean eligibleFieldWorker(Villager worker, ServerLevel level, FieldFlagBlockEntity field) {
        // The field block entity must still be the live one at its own position in this level. The
        // worker must be a hired, awake, fed farmer that can work, meets the bed requirement and
        // has no pending release. It must also stand within the field's range, and this field must
        // be among its capped active fields.
        return field != null && !field.isRemoved() && field.getLevel() == level
            && level.hasChunkAt(field.getBlockPos()) && level.getBlockEntity(field.getBlockPos()) == field
            && worker.level() == level && worker.isAlive() && !worker.isRemoved() && !worker.isSleeping()
            && worker.getVillagerData().getProfession() == VillagerProfession.FARMER && WorkerEmploymentManager.isHired(worker)
            && !WorkerReleaseManager.isPending(worker) && WorkerHungerManager.getHunger(worker) > 0
            && WorkerEmploymentManager.canWork(worker) && WorkerBedAssignmentManager.meetsBedRequirementForWork(worker)
            && field.isWithinWorkerRange(worker.blockPosition()) && field.isAssigned(worker.getUUID())
            && activeFieldPositions(worker, level).contains(field.getBlockPos());
    }

    /** Loaded assigned flags whose range covers the worker, nearest first, capped at the worker's field limit. */
    public static List<BlockPos> activeFieldPositions(Villager worker, ServerLevel level) {
        // Sorting by distance and then by x, z and y gives a stable order when distances tie, so
        // the same fields survive the limit each time. The limit is the field count for the
        // worker's diet-supported level.
        return AssignedWorkerManager.getAssignedFieldPositions(worker, level).stream()
            .filter(level::hasChunkAt).filter(pos -> level.getBlockEntity(pos) instanceof FieldFlagBlockEntity field
                && field.isAssigned(worker.getUUID()) && field.isWithinWorkerRange(worker.blockPosition()))
            .sorted(Comparator.comparingDouble((BlockPos pos) -> pos.distSqr(worker.blockPosition()))
                .thenComparingInt(Vec3i::getX).thenComparingInt(Vec3i::getZ).thenComparingInt(Vec3i::getY))
            .limit(maxFields(worker)).toList();
    }

    public static int hungerReductionPercent(int level) {
        int safeLevel = Math.clamp(level, 0, MAX_FARMER_LEVEL);
        // Ten percent at each of levels 3, 5, 7 and 9, for at most 40.
        int percent = 0;
        if (safeLevel >= 3) percent += 10;
        if (safeLevel >= 5) percent += 10;
        if (safeLevel >= 7) percent += 10;
        if (safeLevel >= 9) percent += 10;
        return percent;
    }

    public static String benefitLine(int level) {
        // The clamp in plannedBenefitLines means the list always has at least one entry here.
        return benefitLines(level).getFirst();
    }

    public static List<String> benefitLines(int level) {
        return plannedBenefitLines(level);
    }

    public static List<String> plannedBenefitLines(int level) {
        return switch (Math.clamp(level, 0, MAX_FARMER_LEVEL)) {
            case 0 -> List.of("Starter Farmer");
            case 1 -> List.of("Seed & Crop Carry +10");
            case 2 -> List.of("Work Speed +10%", "Seed & Crop Carry +10");
            case 3 -> List.of("Food Slot +1", "Hunger -10%", "Seed & Crop Carry +10");
            case 4 -> List.of("Work Speed +15%", "Tool Wear -10%");
            case 5 -> List.of("Field Size +19 blocks", "Max Fields +1", "Food Slot +1", "Hunger -10%", "Seed & Crop Carry +10");
            case 6 -> List.of("Work Speed +15%", "Seed & Crop Carry +15");
            case 7 -> List.of("Field Size +30 blocks", "Food Slot +1", "Hunger -10%", "Bonemeal Unlocked");
            case 8 -> List.of("Bonemeal Speed +15%", "Tool Wear -10%", "Seed & Crop Carry +15");
            case 9 -> List.of("Field Size +20 blocks", "Max Fields +1", "Work Speed +15%", "Hunger -10%");
            case 10 -> List.of("Master Farmer", "Work Speed +15%", "Mentors field workers +10%", "Tool Wear -10%");
            default -> List.of();
        };
    }

    public static List<String> implementedBenefitLines(int level) {
        int safeLevel = Math.clamp(level, 0, MAX_FARMER_LEVEL);
        // Level 0 has no previous level to compare with, so it gets a fixed line.
        if (safeLevel == 0) return List.of("Max Fields: 1");

        List<String> benefits = new ArrayList<>();
        int previousLevel = safeLevel - 1;
        // Each benefit is the difference between this level and the one below, taken from the same
        // functions the game logic uses. For level 5 that gives carry 75-65 = 10, fields 2-1 = 1,
        // size 100-81 = 19 and food 3-2 = 1.
        int carryIncrease = seedCropCarryCapacity(safeLevel) - seedCropCarryCapacity(previousLevel);
        if (carryIncrease > 0) {
            benefits.add("Seed & Crop Carry +" + carryIncrease);
        }
        int fieldIncrease = maxFields(safeLevel) - maxFields(previousLevel);
        if (fieldIncrease > 0) {
            benefits.add("Max Fields +" + fieldIncrease);
        }
        int fieldSizeIncrease = maxFieldSize(safeLevel) - maxFieldSize(previousLevel);
        if (fieldSizeIncrease > 0) {
            benefits.add("Field Size +" + fieldSizeIncrease + " blocks");
        }
        int foodSlotIncrease = foodSlots(safeLevel) - foodSlots(previousLevel);
        if (foodSlotIncrease > 0) {
            benefits.add("Food Slot +" + foodSlotIncrease);
        }
        if (canUseBoneMeal(safeLevel) && !canUseBoneMeal(previousLevel)) {
            benefits.add("Bonemeal Unlocked");
        }
        int toolWearIncrease = toolWearReductionPercent(safeLevel) - toolWearReductionPercent(previousLevel);
        if (toolWearIncrease > 0) {
            benefits.add("Tool Wear -" + toolWearIncrease + "%");
        }
        return benefits.isEmpty() ? List.of("No new benefit") : benefits;
    }

    private static void setFarmerProgress(Villager villager, int level, int xp) {
        villager.getPersistentData().putInt(FARMER_LEVEL_TAG, Math.clamp(level, 0, MAX_FARMER_LEVEL));
        villager.getPersistentData().putInt(FARMER_XP_TAG, Math.max(0, xp));
        // Persists the clamped values and then updates FarmRegistry, so the registry sees the new
        // level straight after any change.
        FarmRegistry.updateWorker(villager);
    }

    public static void addFarmerXp(Villager villager, int amount) {
        // The configured scaling is applied before the guard, so an amount that scales down to 0
        // or below awards nothing.
        amount = ManorfolkConfig.xp(amount);
        if (villager.getVillagerData().getProfession() != VillagerProfession.FARMER || amount <= 0) return;
        if (getFarmerLevel(villager) >= MAX_FARMER_LEVEL) return;

        int level = getFarmerLevel(villager);
        int xp = getFarmerXp(villager) + amount;

        // Overflow carries through several levels in one call. Level 0 with 900 XP plus 1700
        // reaches 2600, then 1600 at level 1, then 100 at level 2. The level < MAX check keeps the
        // XP table index in range.
        while (level < MAX_FARMER_LEVEL && xp >= xpToNextFarmerLevel(level)) {
            xp -= xpToNextFarmerLevel(level);
            level++;
        }

        // Reaching Master throws away any leftover XP.
        if (level >= MAX_FARMER_LEVEL) {
            level = MAX_FARMER_LEVEL;
            xp = 0;
        }

        setFarmerProgress(villager, level, xp);
    }

    public static boolean adminLevelUpFarmer(Villager villager) {
        if (villager.getVillagerData().getProfession() != VillagerProfession.FARMER) return false;
        int level = getFarmerLevel(villager);
        if (level >= MAX_FARMER_LEVEL) {
            // At Master this rewrites the stored values (level clamped, XP 0) and reports that no
            // level was gained.
            setFarmerProgress(villager, MAX_FARMER_LEVEL, 0);
            return false;
        }
        setFarmerProgress(villager, level + 1, 0);
        return true;
    }

    public enum FarmerXpAction {
        /**
         * Each constant gives the id used in cooldown keys, the base XP, and the number of game
         * days before the same action at the same position can pay again.
         */
        WATER("water", 50, 7),
        TILL("till", 10, 7),
        PLANT("plant", 10, 1),
        BONE_MEAL("bone_meal", 10, 1),
        HARVEST("harvest", 30, 1);

        private final String id;
        private final int xp;
        private final int cooldownDays;

        FarmerXpAction(String id, int xp, int cooldownDays) {
            this.id = id;
            this.xp = xp;
            this.cooldownDays = cooldownDays;
        }

        private String id() {
            return this.id;
        }

        private int xp() {
            return this.xp;
        }

        private int cooldownDays() {
            return this.cooldownDays;
        }
    }

    public static boolean awardFarmerActionXp(
        Villager villager,
        ServerLevel level,
        FarmerXpAction action,
        BlockPos pos,
        FieldFlagBlockEntity field
    ) {
        if (villager.getVillagerData().getProfession() != VillagerProfession.FARMER) return false;
        if (getFarmerLevel(villager) >= MAX_FARMER_LEVEL) return false;
        // The cooldown is checked and recorded before any XP is added.
        if (!canAwardActionXp(villager, level, action, pos)) return false;

        int bonusPercent = masterFarmerFieldBonusPercent(villager, level, field) + WorkerDietManager.xpBonusPercent(villager);
        // The bonus is kept in hundredths of an XP point, and the unspent part from earlier awards
        // is added back in. HARVEST with a 15 percent bonus gives 450, so 50 is stored and 30+4 =
        // 34 XP is added. The next harvest gives 450+50 = 500, so 0 is stored and 35 is added.
        int xp = action.xp() * bonusPercent
            + Math.clamp(villager.getPersistentData().getInt(XP_BONUS_REMAINDER_TAG), 0, 99);
        villager.getPersistentData().putInt(XP_BONUS_REMAINDER_TAG, xp % 100);
        addFarmerXp(villager, action.xp() + xp / 100);
        return true;
    }

    private static boolean canAwardActionXp(Villager villager, ServerLevel level, FarmerXpAction action, BlockPos pos) {
        // Cooldowns count whole game days of 24000 ticks from the level's day time.
        long currentDay = level.getDayTime() / 24000L;
        CompoundTag cooldowns = villager.getPersistentData().getCompound(FARMER_XP_COOLDOWNS_TAG);
        cleanupCooldowns(cooldowns, currentDay);
        // The key combines the action id with the packed position, so each block has its own
        // cooldown for each action.
        String key = action.id() + ":" + pos.asLong();
        // The stored value is the first day the action pays again. WATER on day 3 stores 10, which
        // blocks days 3 to 9 and allows day 10.
        if (cooldowns.contains(key) && currentDay < cooldowns.getLong(key)) {
            // The compound is written back even when the award is refused, so entries removed by
            // cleanup are saved and a compound newly created by getCompound gets attached.
            villager.getPersistentData().put(FARMER_XP_COOLDOWNS_TAG, cooldowns);
            return false;
        }
        cooldowns.putLong(key, currentDay + action.cooldownDays());
        villager.getPersistentData().put(FARMER_XP_COOLDOWNS_TAG, cooldowns);
        return true;
    }

    private static void cleanupCooldowns(CompoundTag cooldowns, long currentDay) {
        // The key set is copied before the loop because entries are removed while iterating.
        // Entries whose stored day is today or earlier are dropped, so expired entries do not
        // build up.
        for (String key : List.copyOf(cooldowns.getAllKeys())) {
            if (cooldowns.getLong(key) <= currentDay) {
                cooldowns.remove(key);
            }
        }
    }
}
