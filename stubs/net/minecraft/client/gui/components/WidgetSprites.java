// Stand-in for the host class net.minecraft.client.gui.components.WidgetSprites.
package net.minecraft.client.gui.components;

import net.minecraft.resources.ResourceLocation;

/** The sprites a widget shows when enabled/disabled and focused or not. */
public record WidgetSprites(ResourceLocation enabled, ResourceLocation disabled, ResourceLocation enabledFocused, ResourceLocation disabledFocused) {
    public WidgetSprites(ResourceLocation enabled, ResourceLocation enabledFocused) { this(enabled, enabled, enabledFocused, enabledFocused); }

    public ResourceLocation get(boolean enabled, boolean focused) {
        return enabled ? (focused ? enabledFocused : this.enabled) : (focused ? disabledFocused : disabled);
    }
}
