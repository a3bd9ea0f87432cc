/*
 * Supports a lumberjack's sawing: classifying log and plank stacks, choosing which product to make
 * from two shortfall counts, sizing how many logs those need, and turning one log into planks or a
 * stripped log. next and logsNeeded take the same pair of counts, and make dispatches to the
 * matching converter.
 */
package com.dravirel.manorfolk.forestry;

import java.util.List;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public final class Sawing {
    /** The products a lumberjack can saw a log into. */
    public enum Product { PLANKS, STRIPPED }
    private Sawing() {}
    public static boolean isPlanks(ItemStack stack) { return stack.is(ItemTags.PLANKS); }
    public static boolean isStripped(ItemStack stack) {
        // Stripped is decided by the stripped_ prefix on the registry path, so any namespace's
        // stripped log counts if it is in the logs tag.
        return stack.is(ItemTags.LOGS) && net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(
                stack.getItem()).getPath().startsWith("stripped_");
    }
    public static boolean isRawLog(ItemStack stack) { return stack.is(ItemTags.LOGS) && !isStripped(stack); }
    /**
     * Planks come before stripped logs; null when neither is short, including negative counts.
     */
    public static Product next(int plankShort, int strippedShort) {
        if (plankShort > 0) return Product.PLANKS;
        if (strippedShort > 0) return Product.STRIPPED;
        return null;
    }
    public static int logsNeeded(int plankShort, int strippedShort) {
        // One log crafts into four planks, so plank shortage rounds up to whole logs while each
        // stripped log takes one log; negatives count as zero. Example: 5 planks and 2 stripped
        // short gives (5+3)/4 = 2, plus 2, so 4 logs.
        return Math.max(0, (Math.max(0, plankShort) + 3) / 4) + Math.max(0, strippedShort);
    }

    public static ItemStack planksFor(Level level, ItemStack log) {
        // Uses a 1x1 crafting grid holding one log, so the result is per log; no recipe, or an
        // output not tagged planks, gives EMPTY.
        CraftingInput input = CraftingInput.of(1, 1, List.of(log.copyWithCount(1)));
        return level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(recipe -> recipe.value().assemble(input, level.registryAccess()))
                .filter(Sawing::isPlanks).orElse(ItemStack.EMPTY);
    }

    public static ItemStack strippedFor(ItemStack log) {
        var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(log.getItem());
        // The stripped id keeps the namespace and prefixes the path; the AIR and containsKey
        // checks turn an unknown id into EMPTY rather than an air stack.
        var stripped = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                "stripped_" + id.getPath());
        var item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(stripped);
        return item == net.minecraft.world.item.Items.AIR || !net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(stripped)
                ? ItemStack.EMPTY : new ItemStack(item);
    }

    /** Makes the product from one log; planks only when the crafting result is tagged #planks. */
    public static ItemStack make(Level level, ItemStack log, Product product) {
        return product == Product.PLANKS ? planksFor(level, log) : strippedFor(log);
    }
}
