// Stand-in for the host class net.minecraft.world.item.crafting.CraftingInput.
package net.minecraft.world.item.crafting;

public class CraftingInput {
}
