// Stand-in for the host class net.neoforged.neoforge.event.tick.EntityTickEvent.
package net.neoforged.neoforge.event.tick;

public abstract class EntityTickEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
}
