// Stand-in for the host class sereneseasons.init.ModItems.
package sereneseasons.init;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ModItems {
    public static Item CALENDAR;

    private ModItems() {}

    /** Serene Seasons' item registration: its calendar, sereneseasons:calendar. */
    public static void register() {
        CALENDAR = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("sereneseasons", "calendar"), new Item(new Item.Properties()));
    }
}
