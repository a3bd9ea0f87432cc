// Stand-in for the host class net.minecraft.world.item.crafting.CraftingInput.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.ItemStack;

/** A crafting grid, row by row. */
public class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) { this.items = items; }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        // Kept as given: the game trims empty border rows and columns and stores width and height.
        return width == 0 || height == 0 ? EMPTY : new CraftingInput(width, height, List.copyOf(items));
    }

    @Override public ItemStack getItem(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }
    public List<ItemStack> items() { return items; }
    public int ingredientCount() { return (int) items.stream().filter(s -> !s.isEmpty()).count(); }
}
