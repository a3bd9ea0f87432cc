// Stand-in for the host class net.neoforged.neoforge.event.tick.EntityTickEvent.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.Entity;

public abstract class EntityTickEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
    protected EntityTickEvent(Entity entity) { super(entity); }

    /** Before Entity.tick(); canceling skips that tick. */
    public static class Pre extends EntityTickEvent implements net.neoforged.bus.api.ICancellableEvent {
        public Pre(Entity entity) { super(entity); }
    }

    public static class Post extends EntityTickEvent {
        public Post(Entity entity) { super(entity); }
    }
}
