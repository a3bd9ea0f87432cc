// Stand-in for the host class net.minecraft.world.level.block.state.properties.BooleanProperty.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends net.minecraft.world.level.block.state.properties.Property<Boolean> {
}
