/*
 * Defines an iron-tier sword item whose attack attributes add 1 damage to the tier bonus and apply
 * a -1.6 attack speed modifier.
 */
package com.dravirel.manorfolk.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public final class ShepherdsKnifeItem extends SwordItem {
    public ShepherdsKnifeItem(Properties properties) {
        super(
            Tiers.IRON,
            properties.attributes(SwordItem.createAttributes(Tiers.IRON, 1, -1.6F))
        );
    }
}
