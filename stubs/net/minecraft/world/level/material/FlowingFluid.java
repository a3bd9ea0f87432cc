// Stand-in for the host class net.minecraft.world.level.material.FlowingFluid.
package net.minecraft.world.level.material;

/** A liquid kind: the source fluid and its flowing partner share one family. */
public class FlowingFluid extends Fluid {
    private final boolean source;
    FlowingFluid partner;

    FlowingFluid(boolean source) { this.source = source; }
    public Fluid getSource() { return source ? this : partner; }
    public Fluid getFlowing() { return source ? partner : this; }
    public FluidState getSource(boolean falling) { return new FluidState(getSource(), 8); }
    public FluidState getFlowing(int amount, boolean falling) { return new FluidState(getFlowing(), amount); }
    public boolean isSource(FluidState state) { return source; }
}
