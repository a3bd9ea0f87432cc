// Stand-in for the host class net.minecraft.world.item.TieredItem.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.maxDamage > 0 ? properties : properties.durability(tier.getUses()));
        this.tier = tier;
    }

    public Tier getTier() { return tier; }
    /** A tool mends with its tier's material: iron ingots for iron, planks for wood. */
    @Override public boolean isValidRepairItem(ItemStack stack, ItemStack candidate) {
        return tier == Tiers.IRON ? candidate.is(Items.IRON_INGOT) : tier == Tiers.WOOD && candidate.is(net.minecraft.tags.ItemTags.PLANKS);
    }
}
