// Stand-in for the host class net.minecraft.world.item.BlockItem.
package net.minecraft.world.item;

public class BlockItem extends net.minecraft.world.item.Item {
}
