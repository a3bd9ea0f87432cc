// Stand-in for the host class net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

/** Draws a villager's profession outfit over its model. */
public class VillagerProfessionLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final String path;

    public VillagerProfessionLayer(RenderLayerParent<T, M> renderer, String path) {
        super(renderer);
        this.path = path;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.isInvisible() || !(entity instanceof Villager villager)) return;
        ResourceLocation profession = BuiltInRegistries.VILLAGER_PROFESSION.getKey(villager.getVillagerData().getProfession());
        if (profession == null || profession.getPath().equals("none")) return;
        // Draws only the profession outfit, while Minecraft's layer also draws the villager-type
        // outfit first and a profession level badge after.
        renderColoredCutoutModel(getParentModel(), profession.withPath("textures/entity/" + path + "/profession/" + profession.getPath() + ".png"),
                poseStack, buffer, packedLight, entity, -1);
    }
}
