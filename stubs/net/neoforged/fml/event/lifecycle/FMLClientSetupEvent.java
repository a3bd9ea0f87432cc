// Stand-in for the host class net.neoforged.fml.event.lifecycle.FMLClientSetupEvent.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends net.neoforged.bus.api.Event {
}
