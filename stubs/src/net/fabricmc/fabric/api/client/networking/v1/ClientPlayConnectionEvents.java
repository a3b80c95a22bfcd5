// Stand-in for Fabric: net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents, written from the addon's callers.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** Client only: fired by a real client, never here. */
public final class ClientPlayConnectionEvents {
    public static final Event<Init> INIT = new Event<>(listeners -> (handler, client) -> {
        for (Init listener : listeners) {
            listener.onPlayInit(handler, client);
        }
    });
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, client) -> {
        for (Disconnect listener : listeners) {
            listener.onPlayDisconnect(handler, client);
        }
    });

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Init {
        void onPlayInit(ClientPacketListener handler, Minecraft client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
