// Stand-in for the host class net.minecraft.client.resources.model.BakedModel.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/** A block model; here only which render passes it draws in. */
@FunctionalInterface
public interface BakedModel {
    List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data);
}
