// Stand-in for the host class net.minecraft.world.item.crafting.RecipeType.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    /**
     * Not registered here, unlike the game's crafting type.
     */
    RecipeType<CraftingRecipe> CRAFTING = simple("crafting");

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() { @Override public String toString() { return name; } };
    }
}
