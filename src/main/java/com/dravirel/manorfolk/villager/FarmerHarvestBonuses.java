/*
 * Builds harvest drops from a copy of the normal drops, then may append one extra item each for
 * the bountiful harvest and seed gatherer perks, using WorkerSkillManager.roll.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.field.FieldCrop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Applies farmer perks to the normal crop harvest drops. */
final class FarmerHarvestBonuses {
    static final int MAX_SWEEP_CROPS = 2;

    private FarmerHarvestBonuses() {}

    static List<ItemStack> drops(Villager worker, FieldCrop crop, List<ItemStack> normalDrops) {
        List<ItemStack> result = new ArrayList<>(normalDrops);
        // Fallow fields keep their normal drops and get no perk rolls.
        if (crop == FieldCrop.FALLOW) return result;

        addBonus(worker, FarmerSkill.BOUNTIFUL_HARVEST, crop.harvestItem(), normalDrops, result);
        // When the seed and the produce are the same item, the crop gets only one roll, not two.
        if (crop.seedItem() != crop.harvestItem()) {
            addBonus(worker, FarmerSkill.SEED_GATHERER, crop.seedItem(), normalDrops, result);
        }
        return result;
    }

    private static void addBonus(Villager worker, FarmerSkill skill, Item item,
                                 List<ItemStack> normalDrops, List<ItemStack> result) {
        // Scans normalDrops rather than result, so an item added by the first perk cannot count as
        // a match for the second.
        for (ItemStack drop : normalDrops) {
            if (drop.isEmpty() || !drop.is(item)) continue;

            // Only the first matching drop gets one roll for a single extra item.
            if (WorkerSkillManager.roll(worker, skill)) result.add(drop.copyWithCount(1));
            return;
        }
    }
}
