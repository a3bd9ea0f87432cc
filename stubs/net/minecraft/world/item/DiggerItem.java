// Stand-in for the host class net.minecraft.world.item.DiggerItem.
package net.minecraft.world.item;

public class DiggerItem extends net.minecraft.world.item.TieredItem {
}
