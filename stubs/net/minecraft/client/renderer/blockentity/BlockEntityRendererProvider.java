// Stand-in for the host class net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes a block entity renderer from the shared rendering context. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final ItemRenderer itemRenderer;

        /**
         * Takes only these two renderers, unlike Minecraft's context, which also carries the
         * entity renderer, model set and font.
         */
        public Context(BlockRenderDispatcher blockRenderDispatcher, ItemRenderer itemRenderer) {
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.itemRenderer = itemRenderer;
        }

        public BlockRenderDispatcher getBlockRenderDispatcher() { return blockRenderDispatcher; }

        public ItemRenderer getItemRenderer() { return itemRenderer; }
    }
}
