// Stand-in for the host class net.minecraft.world.item.component.BlockItemStateProperties.
package net.minecraft.world.item.component;

public record BlockItemStateProperties(java.util.Map<String,String> properties) {
}
