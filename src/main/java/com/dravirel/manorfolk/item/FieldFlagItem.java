/*
 * Block item for the field flag that keeps the flag's color in the stack's block-state component.
 * A placed flag therefore takes the stack's color, and the item name comes from that color. A
 * stack with no color is treated as GREEN.
 */
package com.dravirel.manorfolk.item;

import com.dravirel.manorfolk.block.FieldFlagBlock;
import com.dravirel.manorfolk.field.FieldFlagColor;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;

public class FieldFlagItem extends BlockItem {
    public FieldFlagItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    public ItemStack createStack(FieldFlagColor color) {
        ItemStack stack = new ItemStack(this);
        return withColor(stack, color);
    }

    /**
     * Changes and returns the same stack; other block-state properties already on it are kept.
     */
    public static ItemStack withColor(ItemStack stack, FieldFlagColor color) {
        BlockItemStateProperties properties = stack.getOrDefault(
                DataComponents.BLOCK_STATE,
                BlockItemStateProperties.EMPTY
        );
        stack.set(DataComponents.BLOCK_STATE, properties.with(FieldFlagBlock.COLOR, color));
        return stack;
    }

    public static FieldFlagColor getColor(ItemStack stack) {
        BlockItemStateProperties properties = stack.getOrDefault(
                DataComponents.BLOCK_STATE,
                BlockItemStateProperties.EMPTY
        );
        FieldFlagColor color = properties.get(FieldFlagBlock.COLOR);
        // Missing color falls back to GREEN, so a plain stack still reads and is named as a green
        // flag.
        return color == null ? FieldFlagColor.GREEN : color;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The key ends with the color's serialized name, so every color needs its own translation
        // entry.
        return Component.translatable(
                "item.manorfolk.field_flag." + getColor(stack).getSerializedName()
        );
    }
}
