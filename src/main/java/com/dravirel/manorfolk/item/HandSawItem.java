/*
 * Defines a tool item with a fixed durability of 250 uses that can be repaired only with iron
 * ingots.
 */
package com.dravirel.manorfolk.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class HandSawItem extends Item {
    public static final int DURABILITY = 250;

    public HandSawItem(Properties properties) {
        super(properties.durability(DURABILITY));
    }

    /**
     * Only iron ingots are accepted as repair material.
     */
    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return repairCandidate.is(Items.IRON_INGOT);
    }
}
