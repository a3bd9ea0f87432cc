// Stand-in for the host class net.minecraft.world.entity.ai.behavior.EntityTracker.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class EntityTracker implements PositionTracker {
    private final Entity entity;
    private final boolean trackEyeHeight;

    public EntityTracker(Entity entity, boolean trackEyeHeight) { this.entity = entity; this.trackEyeHeight = trackEyeHeight; }
    public Entity getEntity() { return entity; }
    @Override public Vec3 currentPosition() { return trackEyeHeight ? entity.getEyePosition() : entity.position(); }
    @Override public BlockPos currentBlockPosition() { return entity.blockPosition(); }
    @Override public boolean isVisibleBy(LivingEntity viewer) { return entity.isAlive() && viewer.hasLineOfSight(entity); }
}
