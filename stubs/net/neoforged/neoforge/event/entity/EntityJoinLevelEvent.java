// Stand-in for the host class net.neoforged.neoforge.event.entity.EntityJoinLevelEvent.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent extends net.neoforged.neoforge.event.entity.EntityEvent implements net.neoforged.bus.api.ICancellableEvent {
}
