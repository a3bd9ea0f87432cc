// Stand-in for the host class net.neoforged.neoforge.event.entity.EntityEvent.
package net.neoforged.neoforge.event.entity;

public class EntityEvent extends net.neoforged.bus.api.Event {
}
