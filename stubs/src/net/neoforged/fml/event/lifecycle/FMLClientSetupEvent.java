// Stand-in for NeoForge: net.neoforged.fml.event.lifecycle.FMLClientSetupEvent, written from the addon's callers.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/** Client only: posted by a real client, never here. */
public final class FMLClientSetupEvent extends Event {
    /** Runs the work on the main thread after the parallel setup. */
    public void enqueueWork(Runnable work) {
    }
}
