// Stand-in for the host class net.minecraft.world.level.material.Fluids.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "minecraft:empty", new Fluid() {});
    public static final FlowingFluid FLOWING_WATER = Registry.register(BuiltInRegistries.FLUID, "minecraft:flowing_water", new FlowingFluid(false));
    public static final FlowingFluid WATER = Registry.register(BuiltInRegistries.FLUID, "minecraft:water", new FlowingFluid(true));
    public static final FlowingFluid FLOWING_LAVA = Registry.register(BuiltInRegistries.FLUID, "minecraft:flowing_lava", new FlowingFluid(false));
    public static final FlowingFluid LAVA = Registry.register(BuiltInRegistries.FLUID, "minecraft:lava", new FlowingFluid(true));

    static {
        WATER.partner = FLOWING_WATER; FLOWING_WATER.partner = WATER;
        LAVA.partner = FLOWING_LAVA; FLOWING_LAVA.partner = LAVA;
        // This stub fills the tags in code, while Minecraft loads fluid tag members from data
        // packs.
        FluidTags.WATER.add(WATER, FLOWING_WATER);
        FluidTags.LAVA.add(LAVA, FLOWING_LAVA);
    }
}
