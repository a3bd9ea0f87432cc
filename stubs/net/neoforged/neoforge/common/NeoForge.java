// Stand-in for the host class net.neoforged.neoforge.common.NeoForge.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus (the mod bus is the host's own). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
