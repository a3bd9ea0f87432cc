// Stand-in for the host class net.minecraft.client.renderer.LevelRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** Static world-drawing helpers: box outlines and filled boxes as vertices. */
public class LevelRenderer {
    /** Full sky and block light. */
    public static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Always full brightness in this stub, whatever the level or position; the real method
     * combines the sky and block light found at the position.
     */
    public static int getLightColor(BlockGetter level, BlockPos pos) { return FULL_BRIGHT; }

    /** The 12 edges of a box as 24 line vertices. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        double[] xs = {minX, maxX}, ys = {minY, maxY}, zs = {minZ, maxZ};
        for (int axis = 0; axis < 3; axis++) {
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < 2; b++) {
                    for (int end = 0; end < 2; end++) {
                        double x = axis == 0 ? xs[end] : xs[a], y = axis == 1 ? ys[end] : axis == 0 ? ys[a] : ys[b],
                                z = axis == 2 ? zs[end] : zs[b];
                        consumer.addVertex(pose, (float) x, (float) y, (float) z).setColor(red, green, blue, alpha)
                                .setNormal(pose, axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
                    }
                }
            }
        }
    }

    /** The six faces of a box as a chained strip (four vertices per face). */
    public static void addChainedFilledBoxVertices(PoseStack poseStack, VertexConsumer consumer, double minX, double minY,
            double minZ, double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        double[][] corners = {
                {minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}, {minX, minY, maxZ},
                {minX, maxY, minZ}, {minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, maxY, minZ},
                {minX, minY, minZ}, {minX, maxY, minZ}, {maxX, maxY, minZ}, {maxX, minY, minZ},
                {minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ},
                {minX, minY, minZ}, {minX, minY, maxZ}, {minX, maxY, maxZ}, {minX, maxY, minZ},
                {maxX, minY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}, {maxX, minY, maxZ}};
        for (double[] c : corners) {
            consumer.addVertex(pose, (float) c[0], (float) c[1], (float) c[2]).setColor(red, green, blue, alpha);
        }
    }
}
