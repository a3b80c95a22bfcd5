// Stand-in for NeoForge: net.neoforged.neoforge.client.event.AddClientReloadListenersEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

/** Client only: posted by the loader stand-in's client start. */
public final class AddClientReloadListenersEvent extends Event {
    /**
     * Both methods drop their arguments here, where NeoForge records the listeners and their
     * order.
     */
    public void addListener(Identifier id, ResourceManagerReloadListener listener) {
    }

    /** The dependent listener reloads after the dependency. */
    public void addDependency(Identifier dependency, Identifier dependent) {
    }
}
