/*
 * Renders a worker villager's head wear as a layer on the villager model: a two-box cap, a one-box
 * hood, or a shepherd hat dome with a separate flat brim. The three ModelParts are baked once in
 * the constructor and reused on every render call. Each call asks WorkerWorkwear for the head
 * texture and the hood choice, and ShepherdWorkwear whether the hat applies. It then moves the
 * pose onto the parent model's head, draws the chosen part, and adds the brim when a brim texture
 * exists.
 */
package com.dravirel.manorfolk.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

/**
 * Draws the worker's head wear (cap, hood or shepherd hat) on the villager's head.
 */
public final class LumberjackCapLayer extends RenderLayer<Villager, VillagerModel<Villager>> {
    private final ModelPart cap, hood, hat;

    public LumberjackCapLayer(RenderLayerParent<Villager, VillagerModel<Villager>> renderer) {
        super(renderer);

        MeshDefinition mesh = new MeshDefinition();
        // The cap is a crown box from -11 to -8 above the head pivot, with a band from -9.5 to
        // -7.5. The band is inflated further (0.32 against 0.16), so it stands out around the
        // crown's lower edge. Both boxes use a 32 by 32 texture, with the band's UVs starting at
        // row 14.
        mesh.getRoot().addOrReplaceChild("cap", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4, -11, -4, 8, 3, 8, new CubeDeformation(0.16f))
                .texOffs(0, 14).addBox(-4, -9.5f, -4, 8, 2, 8, new CubeDeformation(0.32f)),
                PartPose.ZERO);
        cap = LayerDefinition.create(mesh, 32, 32).bakeRoot();

        MeshDefinition hoodMesh = new MeshDefinition();
        // The hood is a single 8 by 7 by 8 box from -10 to -3, inflated by 0.35 so it sits outside
        // the head.
        hoodMesh.getRoot().addOrReplaceChild("hood", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4, -10, -4, 8, 7, 8, new CubeDeformation(0.35f)),
                PartPose.ZERO);
        hood = LayerDefinition.create(hoodMesh, 32, 32).bakeRoot();

        // shepherd hat dome
        MeshDefinition hatMesh = new MeshDefinition();
        // The hat dome is narrower than the cap's crown, 7 by 7 from -12 to -9, and sits over an 8
        // by 8 band from -10 to -8.
        hatMesh.getRoot().addOrReplaceChild("hat", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.5f, -12, -3.5f, 7, 3, 7, new CubeDeformation(0.16f))
                .texOffs(0, 14).addBox(-4, -10, -4, 8, 2, 8, new CubeDeformation(0.32f)),
                PartPose.ZERO);
        hat = LayerDefinition.create(hatMesh, 32, 32).bakeRoot();
    }

    // Flat square brim quad, emitted once per side with facing normals.
    private static void renderBrim(PoseStack pose, VertexConsumer consumer, int light, int overlay) {
        PoseStack.Pose last = pose.last();
        // Units here are blocks, not model pixels. r = 0.5 gives a 16-pixel-wide square brim,
        // twice the hat band's width, and y = -0.5375 puts it at -8.6 pixels in head space.
        float y = -0.5375f;
        float r = 0.5f;
        // Each corner holds x, z, u and v, so the brim texture maps once across the whole square.
        float[][] corners = {{-r, -r, 0, 0}, {-r, r, 0, 1}, {r, r, 1, 1}, {r, -r, 1, 0}};
        for (int dir = 0; dir < 2; dir++) {
            for (int i = 0; i < 4; i++) {
                // The second pass walks the corners in reverse with the opposite normal, giving
                // the brim a properly facing quad on each side.
                float[] c = corners[dir == 0 ? i : 3 - i];
                consumer.addVertex(last, c[0], y, c[1])
                        .setColor(1f, 1f, 1f, 1f)
                        .setUv(c[2], c[3])
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(last, 0, dir == 0 ? -1 : 1, 0);
            }
        }
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light,
                       Villager villager, float swing, float swingAmount,
                       float partial, float age, float yaw, float pitch) {
        ResourceLocation texture = WorkerWorkwear.headTexture(villager);
        // Nothing is drawn when no head texture applies or the villager is invisible.
        if (texture == null || villager.isInvisible()) {
            return;
        }
        // The push and pop bracket the head transform, so later layers start from the unmodified
        // pose.
        pose.pushPose();
        getParentModel().getHead().translateAndRotate(pose);
        // A white-flash progress of 0 leaves only the hurt tint that getOverlayCoords encodes for
        // the villager.
        int overlay = LivingEntityRenderer.getOverlayCoords(villager, 0f);
        boolean shepherd = ShepherdWorkwear.applies(villager);
        // The hood takes precedence over the shepherd hat, and the cap is the fallback when
        // neither applies.
        ModelPart shape = WorkerWorkwear.wearsHood(villager) ? hood : shepherd ? hat : cap;
        shape.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), light, overlay);
        // shepherd hat: the brim is drawn with its own texture
        ResourceLocation brim = shepherd ? ShepherdWorkwear.brimTexture(villager) : null;
        // The brim is drawn only for shepherds with a non-null brim texture, still in the head
        // pose pushed above.
        if (brim != null) {
            renderBrim(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(brim)), light, overlay);
        }
        pose.popPose();
    }
}
