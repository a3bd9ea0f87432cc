// Stand-in for the host class net.minecraft.world.item.HoeItem.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * No tilling: useOn is inherited and passes, while the game's hoe turns dirt and grass into
 * farmland.
 */
public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, Item.Properties properties) {
        super(tier, TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/hoe")), properties);
    }
}
