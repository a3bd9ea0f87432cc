// Stand-in for the host class net.minecraft.client.renderer.entity.RenderLayerParent.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/** A renderer that render layers draw on top of. */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M getModel();
}
