// Stand-in for the host class net.minecraft.world.phys.BlockHitResult.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final Direction direction;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) { this(false, location, direction, pos, inside); }
    /**
     * This stub drops miss and inside, while Minecraft keeps both for getType and isInside.
     */
    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos pos, boolean inside) {
        super(location); this.direction = direction; this.blockPos = pos;
    }
    public BlockPos getBlockPos() { return blockPos; }
    public Direction getDirection() { return direction; }
}
