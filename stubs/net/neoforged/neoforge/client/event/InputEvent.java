// Stand-in for the host class net.neoforged.neoforge.client.event.InputEvent.
package net.neoforged.neoforge.client.event;

public abstract class InputEvent extends net.neoforged.bus.api.Event {
}
