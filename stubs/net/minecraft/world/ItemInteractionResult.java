// Stand-in for the host class net.minecraft.world.ItemInteractionResult.
package net.minecraft.world;

public enum ItemInteractionResult {
}
