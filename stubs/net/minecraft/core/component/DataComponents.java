// Stand-in for the host class net.minecraft.core.component.DataComponents.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class DataComponents {
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<net.minecraft.world.item.component.BlockItemStateProperties> BLOCK_STATE = register("block_state");

    public static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "minecraft:" + name, DataComponentType.<T>builder().build());
    }
}
