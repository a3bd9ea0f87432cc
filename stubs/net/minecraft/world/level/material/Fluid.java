// Stand-in for the host class net.minecraft.world.level.material.Fluid.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public abstract class Fluid {
    public FluidState defaultFluidState() { return new FluidState(this, this == Fluids.EMPTY ? 0 : 8); }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(this); }
}
