// Stand-in for NeoForge: net.neoforged.fml.event.lifecycle.FMLClientSetupEvent, written from the addon's callers.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

/** Client only: posted by the loader stand-in's client start. */
public final class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /** Runs the work on the main thread after the parallel setup. */
    public void enqueueWork(Runnable work) {
        // Returns nothing here, where NeoForge gives a CompletableFuture.
        this.work.add(work);
    }

    /** The loader's part once every listener had the event: the enqueued work, in order. */
    public void runWork() {
        work.forEach(Runnable::run);
    }
}
