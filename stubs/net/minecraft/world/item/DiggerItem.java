// Stand-in for the host class net.minecraft.world.item.DiggerItem.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class DiggerItem extends TieredItem {
    /**
     * The mineable tag is ignored, unlike the game's digger item.
     */
    public DiggerItem(Tier tier, TagKey<Block> mineable, Item.Properties properties) {
        super(tier, properties);
    }
}
