// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus: server, player, entity, tick and other game events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
