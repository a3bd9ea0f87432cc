// Stand-in for the host class net.neoforged.neoforge.event.entity.living.LivingDeathEvent.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
}
