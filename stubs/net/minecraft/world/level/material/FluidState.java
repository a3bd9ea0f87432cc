// Stand-in for the host class net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) { this.type = type; this.amount = amount; }
    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return type instanceof FlowingFluid f && f.isSource(this); }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }
    /**
     * This stub makes each state a new object compared by value, while Minecraft reuses one
     * instance per state.
     */
    @Override public boolean equals(Object o) { return o instanceof FluidState f && f.type == type && f.amount == amount; }
    @Override public int hashCode() { return type.hashCode() * 31 + amount; }
}
