// Stand-in for the host class net.minecraft.world.entity.ai.behavior.EntityTracker.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Entity;

public class EntityTracker implements PositionTracker {
    private final Entity entity;

    /**
     * trackEyeHeight is ignored here; Minecraft uses it to aim at eye level.
     */
    public EntityTracker(Entity entity, boolean trackEyeHeight) { this.entity = entity; }
    public Entity getEntity() { return entity; }
}
