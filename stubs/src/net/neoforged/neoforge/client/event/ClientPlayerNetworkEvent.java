// Stand-in for NeoForge: net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Client only: posted by a real client, never here. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * These carry none of NeoForge's player or connection getters.
     */
    public static final class LoggingIn extends ClientPlayerNetworkEvent {
    }

    public static final class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
