// Stand-in for the host class net.minecraft.world.item.crafting.RecipeManager.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** The recipes the stand-in serves: the vanilla log-to-planks crafting recipes (one log or stripped log gives four planks). */
public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public RecipeManager() {
        for (String wood : Items.WOODS) {
            Item planks = item(wood + "_planks");
            // Only the log and its stripped form; the game's planks recipes take the wood's log
            // tag, which also holds the wood and stripped wood blocks.
            Predicate<ItemStack> log = s -> s.is(item(wood + "_log")) || s.is(item("stripped_" + wood + "_log"));
            recipes.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(wood + "_planks"), new ShapelessRecipe(new ItemStack(planks, 4), List.of(log))));
        }
    }

    private static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(id)); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes) if (holder.value().getType() == type) out.add((RecipeHolder<T>) holder);
        return out;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) return Optional.empty();
        return getAllRecipesFor(type).stream().filter(r -> r.value().matches(input, level)).findFirst();
    }
}
