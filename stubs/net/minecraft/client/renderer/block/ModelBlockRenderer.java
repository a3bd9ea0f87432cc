// Stand-in for the host class net.minecraft.client.renderer.block.ModelBlockRenderer.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Emits a block model's quads: the unit cube (six faces). */
public class ModelBlockRenderer {
    private static final ModelPart.Cube UNIT = new ModelPart.Cube(0, 0, 0, 16, 16, 16);

    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float red, float green, float blue,
            int packedLight, int packedOverlay, ModelData modelData, RenderType renderType) {
        int color = 0xFF000000 | (int) (red * 255) << 16 | (int) (green * 255) << 8 | (int) (blue * 255);
        // Ignores the model and block state and always draws a unit cube, unlike Minecraft, which
        // emits the model's own quads.
        UNIT.compile(pose, consumer, packedLight, packedOverlay, color);
    }
}
