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
        private final ItemInHandRenderer itemInHandRenderer;

        /**
         * Keeps only the in-hand renderer; Minecraft's context keeps every argument it is given.
         */
        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderDispatcher,
                ItemInHandRenderer itemInHandRenderer) {
            this.itemInHandRenderer = itemInHandRenderer;
        }

        public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
    }
}
