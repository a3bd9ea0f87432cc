// Stand-in for the host class net.minecraft.client.renderer.item.ItemPropertyFunction.
package net.minecraft.client.renderer.item;

/** A property value of an item stack. */
public interface ItemPropertyFunction {
}
