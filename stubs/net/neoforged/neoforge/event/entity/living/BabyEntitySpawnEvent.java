// Stand-in for the host class net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent.
package net.neoforged.neoforge.event.entity.living;

public class BabyEntitySpawnEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
}
