/*
 * Tracks a villager lumberjack's level (0 to 10) and XP in its persistent data, and grants XP for
 * felled trees, logs, planted saplings and sawing. Tree, log and sapling awards are keyed by root
 * position through a per-day cooldown compound, so each key pays at most once per game day. Sawing
 * has its own per-day counter. Every award goes through withBonuses and then addXp, which rolls
 * over level thresholds and ends in setProgress, the only writer of level and XP, which also
 * notifies FarmRegistry. Per-level stats are read from fixed tables, usually at the diet-supported
 * level rather than the earned one.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.field.FarmRegistry;
import com.dravirel.manorfolk.registry.ManorfolkProfessions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;

public final class LumberjackLevels {
    public static final int MAX_LEVEL = 10;
    public static final int TREE_XP = 100;
    public static final int LOG_XP = 40;
    public static final int SAPLING_XP = 10;
    public static final int SAWN_XP = 10;
    public static final int SAWN_DAILY_LIMIT = 64;
    private static final String SAWN_TAG = "ManorfolkLumberjackSawn";
    public static final int MASTER_BONUS_PERCENT = 10;

    private static final String LEVEL_TAG = "ManorfolkLumberjackLevel";
    private static final String XP_TAG = "ManorfolkLumberjackXp";
    private static final String COOLDOWNS_TAG = "ManorfolkLumberjackXpCooldowns";
    /**
     * These tables hold 11 entries, one for each level 0..10, and are only read through clamp, so
     * an out-of-range level reads the nearest end.
     */
    private static final int[] MAX_TREES = {6, 6, 8, 8, 10, 12, 14, 16, 20, 24, 32};
    private static final int[] CARRY = {24, 26, 28, 30, 32, 36, 40, 44, 48, 56, 64};
    private static final int[] STROKE_TICKS = {32, 32, 30, 30, 28, 28, 26, 26, 26, 25, 24};

    private LumberjackLevels() {}

    public static boolean isLumberjack(Villager worker) {
        return ManorfolkProfessions.LUMBERJACK.isBound()
                && worker.getVillagerData().getProfession() == ManorfolkProfessions.LUMBERJACK.get();
    }

    public static int getLevel(Villager worker) {
        return Math.clamp(worker.getPersistentData().getInt(LEVEL_TAG), 0, MAX_LEVEL);
    }

    public static int getXp(Villager worker) {
        return getLevel(worker) >= MAX_LEVEL ? 0
                : Math.max(0, worker.getPersistentData().getInt(XP_TAG));
    }

    public static int getXpToNext(Villager worker) {
        return WorkerLevelManager.xpToNextFarmerLevel(getLevel(worker));
    }

    public static int treeXp(int logsCut) {
        return logsCut <= 0 ? 0 : TREE_XP + LOG_XP * logsCut;
    }

    /**
     * Only checks the root's key and never marks it, so logs under one root keep paying until
     * awardTree marks that same key for the day. After that, paidToday blocks further log XP
     * there.
     */
    public static boolean awardLog(Villager worker, ServerLevel level, BlockPos root, int mentorPercent) {
        if (!isLumberjack(worker) || getLevel(worker) >= MAX_LEVEL
                || paidToday(worker, level, Long.toString(root.asLong()))) {
            return false;
        }
        addXp(worker, withBonuses(worker, LOG_XP, mentorPercent));
        return true;
    }

    public static boolean awardTree(Villager worker, ServerLevel level, BlockPos root, int logsCut) {
        return awardTree(worker, level, root, logsCut, 0);
    }

    public static boolean awardTree(Villager worker, ServerLevel level, BlockPos root, int logsCut, int mentorPercent) {
        if (logsCut <= 0 || !isLumberjack(worker) || getLevel(worker) >= MAX_LEVEL) return false;
        // The key is the root position packed to a long, the same key awardLog checks, so this
        // closes log payouts for that root today.
        if (!markPaid(worker, level, Long.toString(root.asLong()))) return false;
        addXp(worker, withBonuses(worker, TREE_XP, mentorPercent));
        return true;
    }

    public static boolean awardSapling(Villager worker, ServerLevel level, BlockPos root, int mentorPercent) {
        // The "sapling:" prefix keeps sapling keys apart from tree keys at the same position.
        if (!isLumberjack(worker) || getLevel(worker) >= MAX_LEVEL
                || !markPaid(worker, level, "sapling:" + root.asLong())) {
            return false;
        }
        addXp(worker, withBonuses(worker, SAPLING_XP, mentorPercent));
        return true;
    }

    public static boolean awardSawn(Villager worker, ServerLevel level, int mentorPercent) {
        if (!isLumberjack(worker) || getLevel(worker) >= MAX_LEVEL) return false;
        // Game days are 24,000 ticks, so a day time of 50,000 is day 2. The stored Count only
        // carries over while the stored Day equals today, and otherwise restarts at 0.
        long today = level.getDayTime() / 24_000L;
        var sawn = worker.getPersistentData().getCompound(SAWN_TAG);
        int count = sawn.getLong("Day") == today ? sawn.getInt("Count") : 0;
        // The cap comes from ManorfolkConfig.
        if (count >= com.dravirel.manorfolk.ManorfolkConfig.sawingXpLogsPerDay()) return false;
        sawn.putLong("Day", today);
        sawn.putInt("Count", count + 1);
        // Written back so a freshly created compound is attached and the new count persists.
        worker.getPersistentData().put(SAWN_TAG, sawn);
        addXp(worker, withBonuses(worker, SAWN_XP, mentorPercent));
        return true;
    }

    /**
     * Diet and mentor percents add to a base of 100 before the integer division truncates. For
     * example, log XP 40 with a 5% diet bonus and a 10% mentor bonus gives 40 * 115 / 100 = 46. A
     * negative mentor percent counts as 0.
     */
    private static int withBonuses(Villager worker, int xp, int mentorPercent) {
        return xp * (100 + WorkerDietManager.xpBonusPercent(worker) + Math.max(0, mentorPercent)) / 100;
    }

    // Drops entries from earlier days so only today's paid keys remain.
    private static CompoundTag cooldowns(Villager worker, ServerLevel level) {
        long today = level.getDayTime() / 24_000L;
        var cooldowns = worker.getPersistentData().getCompound(COOLDOWNS_TAG);
        // Iterates a copy of the key set because entries are removed from the compound inside the
        // loop.
        for (var key : java.util.List.copyOf(cooldowns.getAllKeys())) {
            // Each value is the day it was paid, so anything older than today expires.
            if (cooldowns.getLong(key) < today) cooldowns.remove(key);
        }
        // Putting the compound back attaches it even when it was just created, so markPaid's later
        // putLong lands in saved data.
        worker.getPersistentData().put(COOLDOWNS_TAG, cooldowns);
        return cooldowns;
    }

    private static boolean paidToday(Villager worker, ServerLevel level, String key) {
        return cooldowns(worker, level).contains(key);
    }

    /**
     * Returns false for a key already paid today, and otherwise records it with today's day number
     * and returns true.
     */
    private static boolean markPaid(Villager worker, ServerLevel level, String key) {
        var cooldowns = cooldowns(worker, level);
        if (cooldowns.contains(key)) return false;
        cooldowns.putLong(key, level.getDayTime() / 24_000L);
        return true;
    }

    public static void addXp(Villager worker, int amount) {
        // The amount is scaled by config first, so a result of 0 or less grants nothing.
        amount = com.dravirel.manorfolk.ManorfolkConfig.xp(amount);
        if (amount <= 0 || !isLumberjack(worker) || getLevel(worker) >= MAX_LEVEL) return;
        int level = getLevel(worker);
        int xp = getXp(worker) + amount;
        // One award can cross several thresholds. For example, with level 3, 20 XP, and 80 needed
        // at level 3, an award of 150 gives 170, then 90 and level 4 if level 4 needs 80 too.
        while (level < MAX_LEVEL
                && xp >= WorkerLevelManager.xpToNextFarmerLevel(level)) {
            xp -= WorkerLevelManager.xpToNextFarmerLevel(level);
            level++;
        }
        // XP is zeroed on reaching max level, matching getXp, which reports 0 there.
        setProgress(worker, level, level >= MAX_LEVEL ? 0 : xp);
    }

    /**
     * Skips the profession check and discards current XP toward the next level.
     */
    public static boolean adminLevelUp(Villager worker) {
        int level = getLevel(worker);
        if (level >= MAX_LEVEL) return false;
        setProgress(worker, level + 1, 0);
        return true;
    }

    private static void setProgress(Villager worker, int level, int xp) {
        worker.getPersistentData().putInt(LEVEL_TAG, level);
        worker.getPersistentData().putInt(XP_TAG, xp);
        FarmRegistry.updateWorker(worker);
    }

    public static int mentorBonusPercent(Villager learner, ServerLevel level,
            ChoppingBlockEntity station) {
        // The learner must itself be active at the station. The first assigned villager that
        // passes every check grants the bonus, so several masters do not stack.
        if (getLevel(learner) >= MAX_LEVEL || !activeAtStation(learner, level, station)) return 0;
        for (UUID id : station.getAssignedWorkerIds()) {
            if (id.equals(learner.getUUID())
                    || !(level.getEntity(id) instanceof Villager master)) continue;
            // The master and the learner must belong to the same estate.
            if (!WorkerEmploymentManager.getEstateId(master)
                    .equals(WorkerEmploymentManager.getEstateId(learner))) continue;
            // The master counts by its diet-supported level, not its earned level, so an underfed
            // level-10 lumberjack does not mentor.
            if (activeAtStation(master, level, station)
                    && supportedLevel(master) == MAX_LEVEL) {
                return com.dravirel.manorfolk.ManorfolkConfig.masterBonusPercent();
            }
        }
        return 0;
    }

    public static int mentorBonusPercent(Villager learner, ServerLevel level) {
        var ref = LumberjackAssignmentManager.getAssignment(learner).orElse(null);
        // The chunk check comes before getBlockEntity. The station ID must match the assignment,
        // so a different station placed at the same position does not count.
        if (ref == null || !ref.dimension().equals(level.dimension())
                || !level.hasChunkAt(ref.pos())
                || !(level.getBlockEntity(ref.pos()) instanceof ChoppingBlockEntity station)
                || !station.getStationId().equals(ref.stationId())) return 0;
        return mentorBonusPercent(learner, level, station);
    }

    private static boolean activeAtStation(Villager worker, ServerLevel level,
            ChoppingBlockEntity station) {
        // Any of these conditions blocks work: being asleep, starving, unhired, pending release,
        // or not meeting the bed requirement.
        if (station == null || station.isRemoved() || station.getLevel() != level
                || !level.hasChunkAt(station.getBlockPos())
                || worker.level() != level || !worker.isAlive() || worker.isRemoved()
                || worker.isSleeping() || !isLumberjack(worker)
                || !WorkerEmploymentManager.isHired(worker)
                || WorkerReleaseManager.isPending(worker)
                || WorkerHungerManager.getHunger(worker) <= 0
                || !WorkerEmploymentManager.canWork(worker)
                || !WorkerBedAssignmentManager.meetsBedRequirementForWork(worker)) return false;
        var ref = LumberjackAssignmentManager.getAssignment(worker).orElse(null);
        // The worker's own assignment must name this exact station by position and ID, and the
        // worker must be within 96 blocks of it.
        return ref != null && ref.pos().equals(station.getBlockPos())
                && ref.stationId().equals(station.getStationId())
                && worker.blockPosition().closerThan(
                        station.getBlockPos(),
                        96.0);
    }

    public static int supportedLevel(Villager worker) {
        return WorkerDietManager.supportedLumberjackLevel(worker);
    }

    public static int benefitLevel(Villager worker) {
        // The shepherd check comes first, then lumberjack, with the farmer's supported level as
        // the fallback for anyone else.
        if (ShepherdLevels.isShepherd(worker)) return ShepherdLevels.supportedLevel(worker);
        return isLumberjack(worker) ? supportedLevel(worker)
                : WorkerDietManager.supportedFarmerLevel(worker);
    }

    private static int clamp(int level) {
        return Math.clamp(level, 0, MAX_LEVEL);
    }

    public static int maxTrees(int level) {
        return MAX_TREES[clamp(level)];
    }

    public static int carryCapacity(int level) {
        return CARRY[clamp(level)];
    }

    public static int carryCapacity(Villager worker) {
        return carryCapacity(supportedLevel(worker));
    }

    public static int strokeTicks(int level) {
        return STROKE_TICKS[clamp(level)];
    }

    public static int strokeTicks(Villager worker) {
        return strokeTicks(supportedLevel(worker));
    }

    public static int chopSpeedPercent(int level) {
        // Speed is relative to the 32-tick base stroke. Level 10's 24 ticks gives round((32/24 -
        // 1) * 100) = 33, and 30 ticks gives 7.
        return Math.round((32f / strokeTicks(level) - 1f) * 100f);
    }

    /**
     * Each line is the gain from level - 1 to level. At level 1, for example, trees 6 to 6 adds
     * nothing and strokes stay at 32, so only "Wood & Sapling Carry +2" plus any hunger, slot or
     * wear gains appear.
     */
    public static List<String> benefitLines(int level) {
        level = clamp(level);
        if (level == 0) return List.of("Starting lumberjack");
        int previous = level - 1;
        var lines = new ArrayList<String>();
        if (level == MAX_LEVEL) {
            lines.add("Master Lumberjack");
            lines.add("Mentors station workers +" + com.dravirel.manorfolk.ManorfolkConfig.masterBonusPercent() + "%");
        }
        int trees = maxTrees(level) - maxTrees(previous);
        int carry = carryCapacity(level) - carryCapacity(previous);
        lines.add(trees > 0
                ? "Max Trees +" + trees + ", Wood & Sapling Carry +" + carry
                : "Wood & Sapling Carry +" + carry);
        if (strokeTicks(level) < strokeTicks(previous)) {
            lines.add("Chop Speed +" + (chopSpeedPercent(level) - chopSpeedPercent(previous)) + "%");
        }
        int hunger = WorkerLevelManager.hungerReductionPercent(level)
                - WorkerLevelManager.hungerReductionPercent(previous);
        if (hunger > 0) lines.add("Hunger -" + hunger + "%");
        if (WorkerLevelManager.foodSlots(level) > WorkerLevelManager.foodSlots(previous)) {
            lines.add("Food Slot +1");
        }
        int wear = WorkerLevelManager.toolWearReductionPercent(level)
                - WorkerLevelManager.toolWearReductionPercent(previous);
        if (wear > 0) lines.add("Axe Wear -" + wear + "%");
        return lines;
    }
}
