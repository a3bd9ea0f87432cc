// Stand-in for the host class net.minecraft.world.item.DiggerItem.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends TieredItem {
    private final TagKey<Block> mineable;

    public DiggerItem(Tier tier, TagKey<Block> mineable, Item.Properties properties) {
        super(tier, properties);
        this.mineable = mineable;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) { return state.is(mineable) ? getTier().getSpeed() : 1.0F; }

    public static net.minecraft.world.item.component.ItemAttributeModifiers createAttributes(Tier tier, float damage, float speed) {
        return new net.minecraft.world.item.component.ItemAttributeModifiers(damage + tier.getAttackDamageBonus(), speed);
    }
}
