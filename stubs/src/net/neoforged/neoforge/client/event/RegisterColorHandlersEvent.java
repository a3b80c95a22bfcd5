// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterColorHandlersEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

public class RegisterColorHandlersEvent {
    public static class Block {
    }
    public static class ItemTintSources {
    }
}
