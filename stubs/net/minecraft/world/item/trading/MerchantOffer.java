// Stand-in for the host class net.minecraft.world.item.trading.MerchantOffer.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: what the player pays and what the villager gives. */
public class MerchantOffer {
    public MerchantOffer(ItemStack cost, ItemStack result) {}
}
