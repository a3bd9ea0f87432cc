// Stand-in for the host class net.minecraft.world.item.ShearsItem.
package net.minecraft.world.item;

public class ShearsItem extends net.minecraft.world.item.Item {
}
