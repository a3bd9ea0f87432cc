/*
 * Defines the crops a field can be set to grow, each with an id, a seed item, a harvest item and a
 * crop block. Vanilla crops hold direct references. Crops from other mods hold registry ids that
 * are resolved on every accessor call, so those crops count as usable only when the lookups return
 * entries other than air. Static helpers sort item stacks into seeds, produce or field supplies,
 * and map ids and blocks back to crops.
 */
package com.dravirel.manorfolk.field;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public enum FieldCrop {
    WHEAT("wheat", Items.WHEAT_SEEDS, Items.WHEAT, Blocks.WHEAT),
    CARROTS("carrots", Items.CARROT, Items.CARROT, Blocks.CARROTS),
    POTATOES("potatoes", Items.POTATO, Items.POTATO, Blocks.POTATOES),
    BEETROOT("beetroot", Items.BEETROOT_SEEDS, Items.BEETROOT, Blocks.BEETROOTS),
    FALLOW("fallow", Items.AIR, Items.DIRT, Blocks.AIR),
    CABBAGE("cabbage", "farmersdelight:cabbage_seeds", "farmersdelight:cabbage", "farmersdelight:cabbages"),
    ONIONS("onions", "farmersdelight:onion", "farmersdelight:onion", "farmersdelight:onions"),
    TOMATOES("tomatoes", "farmersdelight:tomato_seeds", "farmersdelight:tomato", "farmersdelight:budding_tomatoes", "farmersdelight:tomatoes", "farmersdelight:tomatoes_on_rope"),
    FLAX("flax", "supplementaries:flax_seeds", "supplementaries:flax", "supplementaries:flax");

    private final String id;
    private final Item seedItem;
    private final Item harvestItem;
    private final Block cropBlock;
    /**
     * These ids are set only by the string constructor. Their null state marks the vanilla crops,
     * whose accessors return the direct references instead.
     */
    private ResourceLocation seedId;
    private ResourceLocation harvestId;
    private ResourceLocation[] blockIds;

    FieldCrop(String id, Item seedItem, Item harvestItem, Block cropBlock) {
        this.id = id;
        this.seedItem = seedItem;
        this.harvestItem = harvestItem;
        this.cropBlock = cropBlock;
    }

    FieldCrop(String id, String seed, String harvest, String... blocks) {
        this.id = id;
        this.seedItem = null;
        this.harvestItem = null;
        this.cropBlock = null;
        this.seedId = ResourceLocation.parse(seed);
        this.harvestId = ResourceLocation.parse(harvest);
        // Every listed block id is matched by byBlock, while cropBlock returns only the first one.
        this.blockIds = java.util.Arrays.stream(blocks).map(ResourceLocation::parse).toArray(ResourceLocation[]::new);
    }

    public boolean isAvailable() {
        // Vanilla crops, FALLOW included, are always available. A mod crop whose seed, harvest or
        // block id resolves to air is unavailable.
        return blockIds == null || seedItem() != Items.AIR && harvestItem() != Items.AIR && cropBlock() != Blocks.AIR;
    }

    public static boolean isSeed(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (FieldCrop crop : values()) {
            // FALLOW is skipped explicitly because its seed is air.
            if (crop != FALLOW && crop.isAvailable() && stack.is(crop.seedItem())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isProduce(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (FieldCrop crop : values()) {
            if (crop != FALLOW && crop.isAvailable() && stack.is(crop.harvestItem())) {
                return true;
            }
        }
        // Rotten tomatoes count as produce even though no crop lists them as its harvest; the item
        // is resolved by id on every call.
        return stack.is(BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("farmersdelight:rotten_tomato")));
    }

    public static boolean isFieldSupply(ItemStack stack) {
        return isSeed(stack) || isProduce(stack) || stack.is(Items.BONE_MEAL);
    }

    public String id() {
        return id;
    }

    public Item seedItem() {
        return this.seedId == null ? seedItem : BuiltInRegistries.ITEM.get(this.seedId);
    }

    public Item harvestItem() {
        return this.harvestId == null ? harvestItem : BuiltInRegistries.ITEM.get(this.harvestId);
    }

    public Block cropBlock() {
        return this.blockIds == null ? cropBlock : BuiltInRegistries.BLOCK.get(this.blockIds[0]);
    }

    public String translationKey() {
        return "crop.manorfolk." + id;
    }

    /**
     * An unknown id falls back to WHEAT instead of failing.
     */
    public static FieldCrop byId(String id) {
        for (FieldCrop crop : values()) {
            if (crop.id.equals(id)) {
                return crop;
            }
        }
        return WHEAT;
    }

    public static Optional<FieldCrop> byBlock(Block block) {
        for (FieldCrop crop : values()) {
            // Air never maps to a crop, even though FALLOW uses air as its block.
            if (crop == FALLOW || block == Blocks.AIR) {
                continue;
            }
            // Vanilla crops are matched by block identity; mod crops are matched by comparing the
            // block's registry key against every listed id.
            if (crop.cropBlock == block
                    || crop.blockIds != null && java.util.Arrays.asList(crop.blockIds).contains(BuiltInRegistries.BLOCK.getKey(block))) {
                return Optional.of(crop);
            }
        }
        return Optional.empty();
    }
}
