// Stand-in for the host class net.minecraft.world.item.crafting.ShapelessRecipe.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Matches when the grid's non-empty stacks pair up one-to-one with the ingredients, in any order. */
public class ShapelessRecipe implements CraftingRecipe {
    private final ItemStack result;
    private final List<Predicate<ItemStack>> ingredients;

    public ShapelessRecipe(ItemStack result, List<Predicate<ItemStack>> ingredients) { this.result = result; this.ingredients = ingredients; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<Predicate<ItemStack>> left = new ArrayList<>(ingredients);
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) continue;
            int found = -1;
            // First fit per stack; the game matches the whole grid together, so overlapping
            // ingredients may match there but not here.
            for (int i = 0; i < left.size() && found < 0; i++) if (left.get(i).test(stack)) found = i;
            if (found < 0) return false;
            left.remove(found);
        }
        return left.isEmpty();
    }

    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }
}
