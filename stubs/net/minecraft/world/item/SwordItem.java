// Stand-in for the host class net.minecraft.world.item.SwordItem.
package net.minecraft.world.item;

public class SwordItem extends net.minecraft.world.item.TieredItem {
}
