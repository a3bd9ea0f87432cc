// Stand-in for the host class net.neoforged.neoforge.client.RenderTypeHelper.
package net.neoforged.neoforge.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Maps block (chunk) render types to the entity render types used in block entity renderers. */
public final class RenderTypeHelper {
    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public static RenderType getEntityRenderType(RenderType chunkRenderType, boolean cull) {
        return chunkRenderType == RenderType.translucent() ? RenderType.entityTranslucent(BLOCK_ATLAS) : RenderType.entityCutout(BLOCK_ATLAS);
    }
}
