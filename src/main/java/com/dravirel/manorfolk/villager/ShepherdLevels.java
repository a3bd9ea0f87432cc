/*
 * Tracks a shepherd's level (0 to 10) and XP in the villager's persistent data and turns a level
 * into herd size, wool carry, shearing cadence and board text. XP from shearing, lamb care and
 * culling is scaled by diet and mentor bonuses, then goes through addXp, which can carry over
 * several levels and ends in setProgress. The mentor bonus is granted only while another level-10
 * shepherd of the same estate is also working the learner's shearing stand, and both are checked
 * by activeAtStation. The per-level tables are indexed by a clamped level, so an out-of-range
 * level reads the nearest end.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;
import com.dravirel.manorfolk.field.FarmRegistry;
import com.dravirel.manorfolk.registry.ManorfolkProfessions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;

/**
 * The Shepherd's ten-level progression: shearing, lamb care, and sheep culling build Sheep
 * Tended, Wool Carry, and Shearing Speed. Level 10 is Master Shepherd. XP and level live on the
 * villager's persistent data and follow {@link WorkerLevelManager}'s shared curve.
 */
public final class ShepherdLevels {
    public static final int MAX_LEVEL = 10;
    public static final int SHEAR_XP = 60;
    public static final int LAMB_XP = 80;
    /** XP for culling a sheep. */
    public static final int CULL_XP = 30;

    /** Daily cap on culls that grant XP. */
    public static final int CULL_DAILY_LIMIT = 16;
    private static final String CULLED_TAG = "ManorfolkShepherdCulled";

    /** XP bonus a learner gets while a Master Shepherd works the same stand. */
    public static final int MASTER_BONUS_PERCENT = 10;

    /** Shearing cadence at 0% Shearing Speed. */
    public static final int BASE_SHEAR_TICKS = 100;

    private static final String LEVEL_TAG = "ManorfolkShepherdLevel";
    private static final String XP_TAG = "ManorfolkShepherdXp";

    /**
     * Indexed 0 to MAX_LEVEL, so each table needs MAX_LEVEL + 1 entries; benefitLines shows the
     * step between neighbouring entries.
     */
    private static final int[] HERD = {4, 4, 8, 10, 12, 14, 16, 20, 22, 24, 26};
    private static final int[] CARRY = {4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44};
    private static final int[] SPEED_PERCENT = {0, 0, 10, 10, 10, 20, 20, 20, 30, 30, 33};

    private ShepherdLevels() {}

    public static boolean isShepherd(Villager worker) {
        // Checks that the registry holder is bound before calling get(), so an unbound holder
        // reads as "not a shepherd" instead of failing.
        return ManorfolkProfessions.SHEPHERD.isBound()
                && worker.getVillagerData().getProfession() == ManorfolkProfessions.SHEPHERD.get();
    }

    public static int getLevel(Villager worker) {
        // A missing tag reads 0, so a new villager starts at level 0; stored values outside 0..10
        // are clamped.
        return Math.clamp(worker.getPersistentData().getInt(LEVEL_TAG), 0, MAX_LEVEL);
    }

    /** XP is a level-progress counter: at Master Shepherd it reads 0. */
    public static int getXp(Villager worker) {
        return getLevel(worker) >= MAX_LEVEL
                ? 0
                : Math.max(0, worker.getPersistentData().getInt(XP_TAG));
    }

    public static int getXpToNext(Villager worker) {
        return WorkerLevelManager.xpToNextFarmerLevel(getLevel(worker));
    }

    /** Shearing and lamb care carry the meal/mentor bonus. */
    public static void awardShear(Villager worker, int mentorPercent) {
        addXp(worker, withBonuses(worker, SHEAR_XP, mentorPercent));
    }

    public static void awardLamb(Villager worker, int mentorPercent) {
        addXp(worker, withBonuses(worker, LAMB_XP, mentorPercent));
    }

    /** Culling grants XP for up to the configured number of sheep a day. */
    public static boolean awardCull(Villager worker, ServerLevel level, int mentorPercent) {
        // Only shepherds below Master gain anything, so a Master's cull never uses up the daily
        // count.
        if (!isShepherd(worker) || getLevel(worker) >= MAX_LEVEL) {
            return false;
        }
        // Day index from world time, e.g. dayTime 50000 / 24000 = day 2; a stored Day from another
        // day resets the count to 0.
        long today = level.getDayTime() / 24_000L;
        CompoundTag culled = worker.getPersistentData().getCompound(CULLED_TAG);
        int count = culled.getLong("Day") == today ? culled.getInt("Count") : 0;
        // The cap comes from the config. The count is raised before addXp runs, so a cull still
        // counts even if the scaled XP comes to nothing.
        if (count >= ManorfolkConfig.cullingXpSheepPerDay()) {
            return false;
        }
        culled.putLong("Day", today);
        culled.putInt("Count", count + 1);
        worker.getPersistentData().put(CULLED_TAG, culled);
        addXp(worker, withBonuses(worker, CULL_XP, mentorPercent));
        return true;
    }

    /** A nourished worker learns faster; a mentoring Master adds more besides. */
    private static int withBonuses(Villager worker, int xp, int mentorPercent) {
        // Integer maths truncates: 60 XP with no diet bonus and a 10% mentor bonus gives 60 * 110
        // / 100 = 66; a negative mentor percent counts as 0.
        return xp * (100 + WorkerDietManager.xpBonusPercent(worker) + Math.max(0, mentorPercent))
                / 100;
    }

    public static void addXp(Villager worker, int amount) {
        // The config scaling is applied after the bonuses; a result of 0 or less, a non-shepherd
        // or a Master stops here with no write.
        amount = ManorfolkConfig.xp(amount);
        if (amount <= 0 || !isShepherd(worker) || getLevel(worker) >= MAX_LEVEL) {
            return;
        }
        int level = getLevel(worker);
        int xp = getXp(worker) + amount;
        // Loops so that one large award can cross several levels, subtracting each level's cost
        // from the shared curve; stored XP is forced to 0 at Master to match getXp.
        while (level < MAX_LEVEL && xp >= WorkerLevelManager.xpToNextFarmerLevel(level)) {
            xp -= WorkerLevelManager.xpToNextFarmerLevel(level);
            level++;
        }
        setProgress(worker, level, level >= MAX_LEVEL ? 0 : xp);
    }

    /** Admin levelling: one level up, XP reset to 0. */
    public static boolean adminLevelUp(Villager worker) {
        int level = getLevel(worker);
        if (level >= MAX_LEVEL) {
            return false;
        }
        setProgress(worker, level + 1, 0);
        return true;
    }

    /**
     * Level and XP are always written together, and FarmRegistry is notified after every change.
     */
    private static void setProgress(Villager worker, int level, int xp) {
        worker.getPersistentData().putInt(LEVEL_TAG, level);
        worker.getPersistentData().putInt(XP_TAG, xp);
        FarmRegistry.updateWorker(worker);
    }

    public static int supportedLevel(Villager worker) {
        return WorkerDietManager.supportedShepherdLevel(worker);
    }

    /** The configured mentor XP bonus while another Level-10 shepherd of the same estate works this stand. */
    public static int mentorBonusPercent(Villager learner, ServerLevel level, ShearingStandBlockEntity station) {
        // The learner must itself be below Master and active at this stand. A level-10 learner, or
        // one who is away, gets no bonus.
        if (getLevel(learner) >= MAX_LEVEL || !activeAtStation(learner, level, station)) {
            return 0;
        }
        for (UUID id : station.getAssignedWorkerIds()) {
            // Skips the learner's own id. The mentor must be a loaded villager in this level, from
            // the same estate and active here, and its diet-supported level (not its raw level)
            // must be 10. The first match returns the configured percent.
            if (!id.equals(learner.getUUID())
                    && level.getEntity(id) instanceof Villager master
                    && WorkerEmploymentManager.getEstateId(master)
                            .equals(WorkerEmploymentManager.getEstateId(learner))
                    && activeAtStation(master, level, station)
                    && supportedLevel(master) == MAX_LEVEL) {
                return ManorfolkConfig.masterBonusPercent();
            }
        }
        return 0;
    }

    /** Mentor bonus looked up through the worker's station assignment. */
    public static int mentorBonusPercent(Villager learner, ServerLevel level) {
        ShepherdAssignmentManager.StationAssignment ref = ShepherdAssignmentManager.getAssignment(learner)
                .orElse(null);
        // Gives 0 when the assignment is in another dimension or its chunk is not loaded, so the
        // lookup never loads a chunk.
        if (ref == null || !ref.dimension().equals(level.dimension())
                || !level.hasChunkAt(ref.pos())) {
            return 0;
        }
        // The stand's id must also match the assignment, so a different stand now placed at the
        // same position is not counted.
        return level.getBlockEntity(ref.pos()) instanceof ShearingStandBlockEntity station
                        && station.getStationId().equals(ref.stationId())
                ? mentorBonusPercent(learner, level, station)
                : 0;
    }

    private static boolean activeAtStation(Villager worker, ServerLevel level, ShearingStandBlockEntity station) {
        // Rejects a stand that is removed, in another level or unloaded, and a worker that is
        // dead, asleep, starving, unhired, due for release, unable to work or failing the bed
        // rule.
        if (station == null || station.isRemoved() || station.getLevel() != level || !level.hasChunkAt(station.getBlockPos())
                || worker.level() != level || !worker.isAlive() || worker.isRemoved() || worker.isSleeping() || !isShepherd(worker)
                || !WorkerEmploymentManager.isHired(worker) || WorkerReleaseManager.isPending(worker)
                || WorkerHungerManager.getHunger(worker) <= 0
                || !WorkerEmploymentManager.canWork(worker)
                || !WorkerBedAssignmentManager.meetsBedRequirementForWork(worker)) {
            return false;
        }
        ShepherdAssignmentManager.StationAssignment ref = ShepherdAssignmentManager.getAssignment(worker)
                .orElse(null);
        // The worker must be assigned to this exact stand, by both position and id, and be less
        // than 96 blocks from it.
        return ref != null && ref.pos().equals(station.getBlockPos())
                && ref.stationId().equals(station.getStationId())
                && worker.blockPosition().closerThan(station.getBlockPos(), 96.0);
    }

    private static int clamp(int level) {
        return Math.clamp(level, 0, MAX_LEVEL);
    }

    public static int herdSize(int level) {
        return HERD[clamp(level)];
    }

    public static int carryCapacity(int level) {
        return CARRY[clamp(level)];
    }

    public static int carryCapacity(Villager worker) {
        return carryCapacity(supportedLevel(worker));
    }

    public static int speedPercent(int level) {
        return SPEED_PERCENT[clamp(level)];
    }

    /**
     * Ticks between shears for {@code level} — {@link #BASE_SHEAR_TICKS} at level 0, shrinking
     * with {@link #speedPercent(int)}.
     */
    public static int shearTicks(int level) {
        return shearTicks(level, 0);
    }

    public static int shearTicks(int level, int bonusPercent) {
        int speed = speedPercent(level) + Math.max(0, bonusPercent);
        // The cadence is 10000 / (100 + speed), rounded. Level 0 gives 100 ticks. Level 10 at 33%
        // gives 10000 / 133 ≈ 75. Adding a 10% bonus gives 10000 / 143 ≈ 70.
        return Math.round(10_000.0F / (100 + speed));
    }

    /** Board lines for {@code level}, measured against {@code level - 1}. */
    public static List<String> benefitLines(int level) {
        int current = clamp(level);
        if (current == 0) {
            return List.of("Starting shepherd");
        }
        // Every line is a difference from the level below. Level 10 shows Sheep Tended +2 (26−24),
        // Wool Carry +4 and Shearing Speed +3% (33−30).
        int previous = current - 1;
        List<String> lines = new ArrayList<>();
        if (current == MAX_LEVEL) {
            lines.add("Master Shepherd");
            lines.add("Mentors stand shepherds +" + ManorfolkConfig.masterBonusPercent() + "%");
        }
        int herd = herdSize(current) - herdSize(previous);
        int carry = carryCapacity(current) - carryCapacity(previous);
        // When herd size does not grow, for example from level 0 to 1 (both 4), only the carry
        // gain is shown.
        lines.add(herd > 0 ? "Sheep Tended +" + herd + ", Wool Carry +" + carry : "Wool Carry +" + carry);
        int speed = speedPercent(current) - speedPercent(previous);
        if (speed > 0) {
            lines.add("Shearing Speed +" + speed + "%");
        }
        int hunger = WorkerLevelManager.hungerReductionPercent(current)
                - WorkerLevelManager.hungerReductionPercent(previous);
        if (hunger > 0) {
            lines.add("Hunger -" + hunger + "%");
        }
        if (WorkerLevelManager.foodSlots(current) > WorkerLevelManager.foodSlots(previous)) {
            lines.add("Food Slot +1");
        }
        int wear = WorkerLevelManager.toolWearReductionPercent(current)
                - WorkerLevelManager.toolWearReductionPercent(previous);
        if (wear > 0) {
            lines.add("Shears Wear -" + wear + "%");
        }
        return lines;
    }
}
