// Stand-in for the host class net.minecraft.world.item.trading.MerchantOffers.
package net.minecraft.world.item.trading;

/** A villager's trade list; the stand-in keeps no trades in it. */
public class MerchantOffers extends java.util.ArrayList<Object> {
}
