// Stand-in for the host class net.neoforged.neoforge.event.entity.living.LivingEvent.
package net.neoforged.neoforge.event.entity.living;

public class LivingEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
}
