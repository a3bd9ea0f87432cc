/*
 * Draws its own pair of bent legs for a worker riding a BenchSeatEntity, using a separate model
 * baked once in the constructor. Each leg is a thigh pointing forward, rotated -π/2 about X, with
 * a shin child at its end rotated back by +π/2 so it hangs down, which makes a knee bend. Every
 * frame the parts are reset to those baked poses, and ground-rest seats then override them with an
 * asymmetric pose. The legs are drawn twice, first with a base skin texture and then with the
 * worker's body clothing from WorkerWorkwear.
 */
package com.dravirel.manorfolk.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dravirel.manorfolk.entity.BenchSeatEntity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.Villager;

/**
 * Draws bent thigh-and-shin legs for a worker sitting on a bench seat; ground
 * rests use a separate, asymmetric leg pose.
 */
public final class WorkerSeatedLegsLayer extends RenderLayer<Villager, VillagerModel<Villager>> {
    /**
     * Root part with "left" and "right" thigh children, each holding a "shin" child. It is
     * rendered on its own rather than through the parent villager model.
     */
    private final ModelPart legs;

    public WorkerSeatedLegsLayer(RenderLayerParent<Villager, VillagerModel<Villager>> parent) {
        super(parent);
        MeshDefinition mesh = new MeshDefinition();
        // The left leg mirrors its texture and sits at x +2, the right at x -2. Both pivot at y
        // 12, so the thighs swing from the same hip height.
        for (boolean left : new boolean[]{false, true}) {
            PartDefinition thigh = mesh.getRoot().addOrReplaceChild(left ? "left" : "right",
                    CubeListBuilder.create().texOffs(0, 22).mirror(left)
                            .addBox(-2, 0, -2, 4, 6, 4),
                    PartPose.offsetAndRotation(left ? 2 : -2, 12, 0,
                            -Mth.HALF_PI, 0, 0));
            // The shin starts 6 units down the thigh, at the end of its 6-tall box. Its +π/2
            // cancels the thigh's -π/2, giving a net rotation of 0, so the shin points straight
            // down.
            thigh.addOrReplaceChild("shin", CubeListBuilder.create().texOffs(0, 28)
                    .mirror(left).addBox(-2, 0, -2, 4, 6, 4),
                    PartPose.offsetAndRotation(0, 6, 0, Mth.HALF_PI, 0, 0));
        }
        // The 64×64 texture size must match the layout of the seated_base and clothing textures
        // that the texOffs values index into.
        this.legs = LayerDefinition.create(mesh, 64, 64).bakeRoot();
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, Villager villager,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // The pattern match both rejects villagers that are not seated and binds the seat that is
        // needed for the ground-rest check.
        if (!WorkerArmsLayer.applies(villager) || villager.isInvisible()
                || !(villager.getVehicle() instanceof BenchSeatEntity seat)) {
            return;
        }
        for (String side : new String[]{"left", "right"}) {
            // The ground-rest branch mutates these shared parts. Without this reset, a worker on
            // an ordinary bench drawn after a ground-rest one would keep the ground-rest angles.
            legs.getChild(side).resetPose();
            legs.getChild(side).getChild("shin").resetPose();
        }
        if (seat.isGroundRest()) {
            ModelPart left = legs.getChild("left");
            ModelPart right = legs.getChild("right");
            // Net shin angle for the left leg is -2.45 + 2.30 = -0.15 rad, so that knee is drawn
            // up with the shin nearly upright. The right thigh keeps the default -π/2, is turned
            // 0.40 rad outward and has a straight shin, so that leg lies stretched forward.
            left.xRot = -2.45F;
            left.yRot = -0.15F;
            left.getChild("shin").xRot = 2.30F;
            right.xRot = -Mth.HALF_PI;
            right.yRot = 0.40F;
            right.getChild("shin").xRot = 0.0F;
        }

        // Uses the entity's hurt tint state with no white-flash amount, matching how the body is
        // tinted.
        int overlay = LivingEntityRenderer.getOverlayCoords(villager, 0.0F);
        // The base texture is drawn first so the clothing pass, which uses the same geometry,
        // covers it where the clothing texture has pixels.
        legs.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath(
                "manorfolk", "textures/entity/villager/seated_base.png"))),
                light, overlay);
        ResourceLocation clothing = WorkerWorkwear.body(villager);
        // Clothing texture drawn over the base legs.
        legs.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(clothing)), light, overlay);
    }
}
