// Stand-in for NeoForge: net.neoforged.neoforge.client.event.ClientTickEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
    public static class Post {
    }
}
