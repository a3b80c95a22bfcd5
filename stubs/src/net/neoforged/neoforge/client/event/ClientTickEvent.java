// Stand-in for NeoForge: net.neoforged.neoforge.client.event.ClientTickEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Client only: Post is posted by Minecraft.tick at the end of each client tick. */
public abstract class ClientTickEvent extends Event {
    public static final class Post extends ClientTickEvent {
    }
}
