package com.dravirel.manorfolk.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dravirel.manorfolk.field.FieldFlagColor;
import com.dravirel.manorfolk.villager.WorkerHatColorManager;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

/**
 * Draws a band round a hired farmer's straw hat in the colour of the field flag it works, so
 * workers of different fields can be told apart at a glance.
 */
public final class WorkerHatBandLayer extends RenderLayer<Villager, VillagerModel<Villager>> {
    /** A white band on the hat's texture layout; the flag colour tints it. */
    private static final ResourceLocation BAND =
            ResourceLocation.fromNamespaceAndPath("manorfolk", "textures/entity/villager/farmer_hat_band.png");

    public WorkerHatBandLayer(RenderLayerParent<Villager, VillagerModel<Villager>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource bufferSource, int packedLight,
                       Villager villager, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // The colour attachment is absent for workers without a field, and only farmers wear the
        // straw hat the band goes on.
        FieldFlagColor color = WorkerHatColorManager.get(villager);
        if (color == null || villager.isInvisible() || !FarmerWorkwear.applies(villager)) {
            return;
        }
        renderColoredCutoutModel(getParentModel(), BAND, pose, bufferSource, packedLight, villager, color.hatColor());
    }
}
