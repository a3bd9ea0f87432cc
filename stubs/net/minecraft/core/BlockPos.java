// Stand-in for the host class net.minecraft.core.BlockPos.
package net.minecraft.core;

public class BlockPos extends net.minecraft.core.Vec3i {
}
