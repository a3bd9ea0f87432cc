// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The entity renderer per entity type. */
public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) { return (EntityRenderer<? super T>) renderers.get(entity.getType()); }

    /** Draws an entity with its renderer (if any) at an offset from the camera. */
    public <E extends Entity> boolean render(E entity, double x, double y, double z, float rotationYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return false;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
        return true;
    }
}
