/*
 * Keeps each hired worker's skill points and ranks in one compound tag on its persistent data. The
 * tree is chosen by profession checks: lumberjack first, then shepherd, otherwise farmer. Players
 * buy unspent points with payment items through purchasePoint and turn them into ranks with the
 * matching addPoint, and both go through canTrain. Other code reads ranks or rolls chances, and
 * the shared helpers route each query to the worker's tree.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.estate.EstateLedgerRegistry;
import com.dravirel.manorfolk.field.FarmRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;

/**
 * Profession-specific skill points and ranks, stored on the worker's persistent data.
 */
public final class WorkerSkillManager {
    public static final int POINT_COST = 25;
    private static final String FARMER_TREE = "ManorfolkFarmerSkills";
    private static final String LUMBERJACK_TREE = LumberjackSkill.SAVE_TAG;
    private static final String SHEPHERD_TREE = ShepherdSkill.SAVE_TAG;
    private static final String POINTS_TAG = "Points";

    private WorkerSkillManager() {
    }

    public static int rank(Villager worker, FarmerSkill skill) {
        // A missing tag reads 0, and a saved value above the cap is reported as maxRank.
        return Math.clamp(worker.getPersistentData().getCompound(FARMER_TREE).getInt(skill.id()), 0, skill.maxRank());
    }

    public static int rank(Villager worker, LumberjackSkill skill) {
        return LumberjackSkill.rank(worker, skill);
    }

    public static int rank(Villager worker, ShepherdSkill skill) {
        return ShepherdSkill.rank(worker, skill);
    }

    public static boolean roll(Villager worker, ShepherdSkill skill) {
        int chance = skill.chancePercent(rank(worker, skill));
        // nextInt(100) yields 0 to 99, so a chance of 30 succeeds on 30 of the 100 values. A
        // chance of 0 or less returns false without drawing a random number.
        return chance > 0 && worker.getRandom().nextInt(100) < chance;
    }

    private static boolean shepherd(Villager worker) {
        return ShepherdLevels.isShepherd(worker);
    }

    public static boolean roll(Villager worker, LumberjackSkill skill) {
        int chance = skill.chancePercent(rank(worker, skill));
        return chance > 0 && worker.getRandom().nextInt(100) < chance;
    }

    private static boolean lumberjack(Villager worker) {
        return LumberjackLevels.isLumberjack(worker);
    }

    public static int toolCareRank(Villager worker) {
        // Any worker that is neither lumberjack nor shepherd falls back to the farmer tree, even
        // if it is not a farmer.
        return lumberjack(worker) ? rank(worker, LumberjackSkill.TOOL_CARE)
            : shepherd(worker) ? rank(worker, ShepherdSkill.TOOL_CARE)
            : rank(worker, FarmerSkill.TOOL_CARE);
    }

    public static int lastingMealRank(Villager worker) {
        return lumberjack(worker) ? rank(worker, LumberjackSkill.LASTING_MEAL)
            : shepherd(worker) ? rank(worker, ShepherdSkill.LASTING_MEAL)
            : rank(worker, FarmerSkill.LASTING_MEAL);
    }

    public static boolean rollWellProvisioned(Villager worker) {
        return lumberjack(worker) ? roll(worker, LumberjackSkill.WELL_PROVISIONED)
            : shepherd(worker) ? roll(worker, ShepherdSkill.WELL_PROVISIONED)
            : roll(worker, FarmerSkill.WELL_PROVISIONED);
    }

    public static boolean roll(Villager worker, FarmerSkill skill) {
        int chance = skill.chancePercent(rank(worker, skill));
        return chance > 0 && worker.getRandom().nextInt(100) < chance;
    }

    private static String treeTag(Villager worker) {
        return lumberjack(worker) ? LUMBERJACK_TREE : shepherd(worker) ? SHEPHERD_TREE : FARMER_TREE;
    }

    public static int totalRanks(Villager worker) {
        return lumberjack(worker) ? LumberjackSkill.TOTAL_RANKS
            : shepherd(worker) ? ShepherdSkill.TOTAL_RANKS
            : FarmerSkill.TOTAL_RANKS;
    }

    public static int spentPoints(Villager worker) {
        int total = 0;
        if (lumberjack(worker)) {
            for (LumberjackSkill skill : LumberjackSkill.values()) total += rank(worker, skill);
        } else if (shepherd(worker)) {
            for (ShepherdSkill skill : ShepherdSkill.values()) total += rank(worker, skill);
        } else {
            for (FarmerSkill skill : FarmerSkill.values()) total += rank(worker, skill);
        }
        return total;
    }

    public static int points(Villager worker) {
        // Unspent points are capped by the ranks still left to learn. For example, with 10 total
        // ranks, 7 spent and 5 stored, this reads 3.
        return Math.clamp(worker.getPersistentData().getCompound(treeTag(worker)).getInt(POINTS_TAG), 0,
            totalRanks(worker) - spentPoints(worker));
    }

    public static boolean canTrain(ServerPlayer player, Villager worker) {
        // 36 is 6 blocks squared. Because && binds tighter than ||, the profession clause rejects
        // only workers that are not farmers, not lumberjacks and not shepherds.
        if (!player.isAlive() || player.isSpectator() || !worker.isAlive()
            || player.level() != worker.level() || player.distanceToSqr(worker) > 36d
            || !WorkerEmploymentManager.isHired(worker)
            || worker.getVillagerData().getProfession() != VillagerProfession.FARMER
                && !lumberjack(worker) && !shepherd(worker)) return false;
        // Training is allowed for a ledger owner, or for an unclaimed legacy worker whose farm the
        // player manages.
        return EstateLedgerRegistry.isWorkerOwnedBy(player.getServer(), player.getUUID(), worker.getUUID())
            || WorkerEmploymentManager.isUnclaimedLegacyWorker(worker)
                && FarmRegistry.isWorkerManagedBy(player.getServer(), player.getUUID(), worker.getUUID());
    }

    /** Counts payment items in the player's main inventory. */
    public static int emeralds(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (ManorfolkConfig.isPayment(stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public static boolean purchasePoint(ServerPlayer player, Villager worker) {
        // Refuses the purchase once held plus spent points already cover every rank. The payment
        // count is checked before anything is taken.
        if (!canTrain(player, worker) || points(worker) + spentPoints(worker) >= totalRanks(worker)
            || emeralds(player) < ManorfolkConfig.skillPointCost()) {
            return false;
        }

        // Takes from payment stacks in inventory order until the cost is met. The earlier count
        // check guarantees the loop reaches zero.
        int remaining = ManorfolkConfig.skillPointCost();
        for (ItemStack stack : player.getInventory().items) {
            if (!ManorfolkConfig.isPayment(stack)) {
                continue;
            }
            int take = Math.min(remaining, stack.getCount());
            stack.shrink(take);
            remaining -= take;
            if (remaining == 0) {
                break;
            }
        }
        String tag = treeTag(worker);
        CompoundTag tree = worker.getPersistentData().getCompound(tag);
        // The clamped balance is reread and incremented. Putting the tag back stores it even when
        // getCompound returned a new empty tag for a missing key.
        tree.putInt(POINTS_TAG, points(worker) + 1);
        worker.getPersistentData().put(tag, tree);
        player.getInventory().setChanged();
        return true;
    }

    public static boolean addPoint(ServerPlayer player, Villager worker, LumberjackSkill skill) {
        // Lumberjack skills must also have a gameplay effect. unlocked receives a lookup from each
        // prerequisite skill to its current rank.
        if (skill == null || !lumberjack(worker) || !skill.hasGameplayEffect() || !canTrain(player, worker)
            || points(worker) == 0 || rank(worker, skill) >= skill.maxRank()
            || !skill.unlocked(learned -> rank(worker, learned))) return false;
        // The clamped balance is read before writing, so the decrement never starts from an
        // over-cap stored value.
        int balance = points(worker);
        CompoundTag tree = worker.getPersistentData().getCompound(LUMBERJACK_TREE);
        tree.putInt(skill.id(), rank(worker, skill) + 1);
        tree.putInt(POINTS_TAG, balance - 1);
        worker.getPersistentData().put(LUMBERJACK_TREE, tree);
        return true;
    }

    public static boolean addPoint(ServerPlayer player, Villager worker, ShepherdSkill skill) {
        if (skill == null || !shepherd(worker) || !canTrain(player, worker) || points(worker) == 0
            || rank(worker, skill) >= skill.maxRank() || !skill.unlocked(learned -> rank(worker, learned))) return false;
        int balance = points(worker);
        CompoundTag tree = worker.getPersistentData().getCompound(SHEPHERD_TREE);
        tree.putInt(skill.id(), rank(worker, skill) + 1);
        tree.putInt(POINTS_TAG, balance - 1);
        worker.getPersistentData().put(SHEPHERD_TREE, tree);
        return true;
    }

    public static boolean addPoint(ServerPlayer player, Villager worker, FarmerSkill skill) {
        // Lumberjacks and shepherds are refused here, matching the farmer fallback in treeTag.
        if (skill == null || lumberjack(worker) || shepherd(worker) || !canTrain(player, worker) || points(worker) == 0
            || rank(worker, skill) >= skill.maxRank() || !skill.unlocked(learned -> rank(worker, learned))) return false;
        int balance = points(worker);
        CompoundTag tree = worker.getPersistentData().getCompound(FARMER_TREE);
        tree.putInt(skill.id(), rank(worker, skill) + 1);
        tree.putInt(POINTS_TAG, balance - 1);
        worker.getPersistentData().put(FARMER_TREE, tree);
        return true;
    }
}
