// Stand-in for the host class net.minecraft.world.item.DyeColor.
package net.minecraft.world.item;

public enum DyeColor implements net.minecraft.util.StringRepresentable {
}
