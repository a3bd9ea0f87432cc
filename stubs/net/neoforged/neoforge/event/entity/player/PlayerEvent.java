// Stand-in for the host class net.neoforged.neoforge.event.entity.player.PlayerEvent.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
}
