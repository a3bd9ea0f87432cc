// Stand-in for the host class net.minecraft.world.item.component.BlockItemStateProperties.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block-state property values (by name) that an item carries onto the block it places. */
public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public BlockItemStateProperties { properties = Map.copyOf(properties); }

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> copy = new LinkedHashMap<>(properties);
        copy.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(copy);
    }

    @Nullable public <T extends Comparable<T>> T get(Property<T> property) {
        String text = properties.get(property.getName());
        return text == null ? null : property.getValue(text).orElse(null);
    }

    /** The state with every known, valid property value copied onto it. */
    public BlockState apply(BlockState state) {
        for (Property<?> property : state.getProperties()) state = copy(state, property);
        return state;
    }

    private <T extends Comparable<T>> BlockState copy(BlockState state, Property<T> property) {
        T value = get(property);
        return value == null ? state : state.setValue(property, value);
    }
}
