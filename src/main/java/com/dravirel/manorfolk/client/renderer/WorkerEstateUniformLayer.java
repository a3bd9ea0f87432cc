/*
 * Draws the worker's body clothing texture over the villager model when the villager carries a
 * true hired attachment or matches the lumberjack or shepherd workwear. Invisible villagers and
 * babies are skipped. The texture comes from WorkerWorkwear.body. Around that single draw, the
 * farmer coat part is switched on only when the villager is not riding a BenchSeatEntity, and it
 * is set back to hidden right afterwards.
 */
package com.dravirel.manorfolk.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dravirel.manorfolk.entity.BenchSeatEntity;
import com.dravirel.manorfolk.registry.ManorfolkAttachments;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Draws the worker's body clothing over the villager model for hired workers,
 * lumberjacks and shepherds.
 */
public final class WorkerEstateUniformLayer
        extends RenderLayer<Villager, VillagerModel<Villager>> {

    public WorkerEstateUniformLayer(
            RenderLayerParent<Villager, VillagerModel<Villager>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource bufferSource, int packedLight,
                       Villager villager, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // The attachment may be absent, which gives null; Boolean.TRUE.equals then counts the
        // villager as not hired instead of failing on unboxing.
        Boolean hired = villager.getExistingDataOrNull(ManorfolkAttachments.WORKER_HIRED.get());
        if (!Boolean.TRUE.equals(hired)
                && !LumberjackWorkwear.applies(villager)
                && !ShepherdWorkwear.applies(villager)) {
            return;
        }

        if (villager.isInvisible() || villager.isBaby()) {
            return;
        }
        // The coat part is only shown while the worker is not seated on a bench.
        boolean standing = !(villager.getVehicle() instanceof BenchSeatEntity);
        if (standing) {
            FarmerWorkwear.setCoatVisible(getParentModel(), true);
        }
        // The all-ones colour is an opaque white tint, so the texture is drawn with its own
        // colours unchanged.
        renderColoredCutoutModel(getParentModel(), WorkerWorkwear.body(villager), pose,
                bufferSource, packedLight, villager, 0xFFFFFFFF);
        // Hiding the coat again right after the draw keeps it from being left visible on the
        // shared parent model.
        if (standing) {
            FarmerWorkwear.setCoatVisible(getParentModel(), false);
        }
    }
}
