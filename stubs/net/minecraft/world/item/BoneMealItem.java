// Stand-in for the host class net.minecraft.world.item.BoneMealItem.
package net.minecraft.world.item;

public class BoneMealItem extends net.minecraft.world.item.Item {
}
