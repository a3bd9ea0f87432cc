// Stand-in for the host class net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent.
package net.neoforged.neoforge.event.entity;

public class EntityLeaveLevelEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
}
