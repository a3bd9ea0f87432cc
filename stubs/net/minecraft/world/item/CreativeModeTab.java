// Stand-in for the host class net.minecraft.world.item.CreativeModeTab.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

/** A creative tab: its title, icon, and the items its generator lists. */
public class CreativeModeTab {
    private final Component displayName;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Builder b) {
        displayName = b.title; displayItemsGenerator = b.items;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }

    /** Runs the tab's generator and returns the stacks in the order they were accepted. */
    public Collection<ItemStack> getDisplayItems() { return buildContents(new ItemDisplayParameters(false, null)); }

    /**
     * Returns the stacks instead of storing them; the game's tab keeps them for getDisplayItems
     * and its search tab and honours each visibility, while here visibility is dropped and every
     * call rebuilds a new list.
     */
    public List<ItemStack> buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> out = new ArrayList<>();
        displayItemsGenerator.accept(parameters, (stack, visibility) -> { if (!stack.isEmpty()) out.add(stack); });
        return out;
    }

    public record ItemDisplayParameters(boolean hasPermissions, HolderLookup.Provider holders) {}

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    @FunctionalInterface
    public interface DisplayItemsGenerator { void accept(ItemDisplayParameters parameters, Output output); }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    public static class Builder {
        private Component title = Component.empty();
        private DisplayItemsGenerator items = (p, o) -> {};

        public Builder title(Component title) { this.title = title; return this; }
        /**
         * The icon supplier is ignored; the game's tab keeps it to draw the tab.
         */
        public Builder icon(Supplier<ItemStack> icon) { return this; }
        public Builder displayItems(DisplayItemsGenerator items) { this.items = items; return this; }
        /** Tab order is not kept by the stand-in. */
        @SafeVarargs public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) { return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
