// Stand-in for the host class net.minecraft.world.phys.shapes.VoxelShape.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** A union of boxes in block-local coordinates. */
public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    public boolean isEmpty() { return boxes.isEmpty(); }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.minmax(o);
        return b;
    }
    /**
     * On an empty shape this stub throws through bounds(), while Minecraft returns negative
     * infinity.
     */
    public double max(net.minecraft.core.Direction.Axis a) { AABB b = bounds(); return a == net.minecraft.core.Direction.Axis.X ? b.maxX : a == net.minecraft.core.Direction.Axis.Y ? b.maxY : b.maxZ; }
    public boolean intersectsAt(BlockPos pos, AABB box) {
        for (AABB b : boxes) if (b.move(pos).intersects(box)) return true;
        return false;
    }
}
