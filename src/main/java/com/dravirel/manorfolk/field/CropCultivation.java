/*
 * Static block-state checks that field workers use for planting and growing crops. Callers can
 * check whether a spot can take a FieldCrop, read and compare growth ages, choose a starting
 * state, test maturity and bone-meal eligibility, and reset and loot tomatoes. Crop identity
 * always comes from FieldCrop.byBlock, so blocks outside FieldCrop count as neither mature nor
 * bone-mealable.
 */
package com.dravirel.manorfolk.field;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class CropCultivation {
    private CropCultivation() {
    }

    public static boolean isFarmland(BlockState state) {
        return state.getBlock() instanceof FarmBlock;
    }

    public static boolean canPlant(ServerLevel level, BlockPos pos, FieldCrop crop) {
        // Rejects fallow or unavailable crops, unloaded chunks, an occupied spot, or a spot with
        // no farmland directly beneath.
        if (crop == FieldCrop.FALLOW || !crop.isAvailable() || !level.hasChunkAt(pos)
                || !level.isEmptyBlock(pos) || !isFarmland(level.getBlockState(pos.below()))) {
            return false;
        }
        // Flax also needs the block above free, as it takes two blocks of height.
        if (crop == FieldCrop.FLAX && !level.isEmptyBlock(pos.above())) return false;
        // Crops declared at or before FALLOW in the enum skip the survival test; later ones must
        // pass canSurvive with their default state.
        return crop.ordinal() <= FieldCrop.FALLOW.ordinal()
                || crop.cropBlock().defaultBlockState().canSurvive(level, pos);
    }

    /**
     * Finds the first integer property named "age" rather than a fixed property, so crops with
     * different age ranges all work; returns null when none exists.
     */
    public static IntegerProperty ageProperty(BlockState state) {
        return state.getProperties().stream()
                .filter(p -> p instanceof IntegerProperty && p.getName().equals("age"))
                .map(p -> (IntegerProperty) p).findFirst().orElse(null);
    }

    public static int age(BlockState state) {
        IntegerProperty property = ageProperty(state);
        return property == null ? 0 : state.getValue(property);
    }

    public static BlockState youngState(FieldCrop crop, boolean strongRoots) {
        BlockState state = crop.cropBlock().defaultBlockState();
        IntegerProperty age = ageProperty(state);
        // With strongRoots the crop starts at age 1 if that value exists; otherwise it starts in
        // its default state.
        return strongRoots && age != null && age.getPossibleValues().contains(1)
                ? state.setValue(age, 1) : state;
    }

    public static boolean isMature(BlockState state) {
        FieldCrop crop = FieldCrop.byBlock(state.getBlock()).orElse(null);
        if (crop == null || !(state.getBlock() instanceof CropBlock nativeCrop)) return false;
        // The upper half of a two-block crop never counts as mature, so only the lower half is
        // harvested.
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            return false;
        }
        return nativeCrop.isMaxAge(state);
    }

    public static boolean canBonemeal(ServerLevel level, BlockPos pos, BlockState state) {
        return FieldCrop.byBlock(state.getBlock()).isPresent() && !isMature(state)
                && state.getBlock() instanceof BonemealableBlock growable
                && growable.isValidBonemealTarget(level, pos, state);
    }

    public static int growthStage(BlockState state) {
        FieldCrop crop = FieldCrop.byBlock(state.getBlock()).orElse(null);
        // Tomato states on a block other than the crop's own block get 5 added, so they rank after
        // it; age 2 there gives stage 7.
        return age(state) + (crop == FieldCrop.TOMATOES && state.getBlock() != crop.cropBlock() ? 5 : 0);
    }

    /**
     * Growth counts only if the block still maps to the same crop and its stage rose, so switching
     * to another crop is not growth.
     */
    public static boolean grew(BlockState before, BlockState after) {
        FieldCrop crop = FieldCrop.byBlock(before.getBlock()).orElse(null);
        return crop != null && FieldCrop.byBlock(after.getBlock()).orElse(null) == crop
                && growthStage(after) > growthStage(before);
    }

    public static BlockState pickedTomatoState(BlockState state) {
        return state.setValue(ageProperty(state), 0);
    }

    public static List<ItemStack> tomatoPickingDrops(ServerLevel level) {
        List<ItemStack> drops = new ArrayList<>();
        // Each picking gives one or two tomatoes, plus, with a 5 percent roll, one rotten tomato
        // if that item is registered.
        drops.add(new ItemStack(FieldCrop.TOMATOES.harvestItem(), 1 + level.random.nextInt(2)));
        Optional<Item> rotten = BuiltInRegistries.ITEM.getOptional(
                ResourceLocation.parse("farmersdelight:rotten_tomato"));
        if (level.random.nextFloat() < 0.05F) rotten.ifPresent(item -> drops.add(new ItemStack(item)));
        return drops;
    }
}
