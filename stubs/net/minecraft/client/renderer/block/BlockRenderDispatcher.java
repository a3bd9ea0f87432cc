// Stand-in for the host class net.minecraft.client.renderer.block.BlockRenderDispatcher.
package net.minecraft.client.renderer.block;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

/** Gives a block state's model (a full cube drawn in the cutout pass) and the renderer that emits it. */
public class BlockRenderDispatcher {
    private static final BakedModel CUBE = (state, random, data) -> List.of(RenderType.cutout());
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BakedModel getBlockModel(BlockState state) { return CUBE; }

    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }
}
