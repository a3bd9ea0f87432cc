// Stand-in for the host class net.neoforged.neoforge.client.event.RenderGuiEvent.
package net.neoforged.neoforge.client.event;

public abstract class RenderGuiEvent extends net.neoforged.bus.api.Event {
}
