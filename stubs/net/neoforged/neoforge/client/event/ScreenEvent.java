// Stand-in for the host class net.neoforged.neoforge.client.event.ScreenEvent.
package net.neoforged.neoforge.client.event;

public abstract class ScreenEvent extends net.neoforged.bus.api.Event {
}
