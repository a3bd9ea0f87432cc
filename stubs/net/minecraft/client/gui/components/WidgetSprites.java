// Stand-in for the host class net.minecraft.client.gui.components.WidgetSprites.
package net.minecraft.client.gui.components;

public record WidgetSprites(net.minecraft.resources.ResourceLocation enabled, net.minecraft.resources.ResourceLocation disabled, net.minecraft.resources.ResourceLocation enabledFocused, net.minecraft.resources.ResourceLocation disabledFocused) {
}
