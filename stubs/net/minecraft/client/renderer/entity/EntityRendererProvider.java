// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRendererProvider.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;

/** Makes an entity renderer from the shared rendering context. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemRenderer itemRenderer;
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final ItemInHandRenderer itemInHandRenderer;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderDispatcher,
                ItemInHandRenderer itemInHandRenderer) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.itemInHandRenderer = itemInHandRenderer;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

        public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
    }
}
