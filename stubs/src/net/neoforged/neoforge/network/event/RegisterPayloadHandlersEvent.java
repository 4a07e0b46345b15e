// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted once on the mod bus; listeners register their payloads through registrar(version). */
public class RegisterPayloadHandlersEvent extends Event {
    public RegisterPayloadHandlersEvent() { }

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
