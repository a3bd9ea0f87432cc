// Stand-in for the host class net.minecraft.tags.FluidTags.
package net.minecraft.tags;

public class FluidTags {
}
