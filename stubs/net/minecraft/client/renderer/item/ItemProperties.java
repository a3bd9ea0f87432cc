// Stand-in for the host class net.minecraft.client.renderer.item.ItemProperties.
package net.minecraft.client.renderer.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Item model properties (numbers item models switch on); no item model here reads them. */
public class ItemProperties {
    public static ItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) { return property; }
}
