// Stand-in for the host class net.minecraft.world.item.ItemNameBlockItem.
package net.minecraft.world.item;

/** A block item named after itself rather than its block (seeds, carrots...). */
public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(net.minecraft.world.level.block.Block block, Item.Properties properties) { super(block, properties); }

    @Override public String getDescriptionId() { return getOrCreateDescriptionId(); }
}
