// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.neoforged.bus.api.Event;

/** Client only: posted by the loader stand-in's client start. */
public final class RegisterRenderPipelinesEvent extends Event {
    /**
     * Ignores the pipeline in this stub, whereas NeoForge records it for the game to use.
     */
    public void registerPipeline(RenderPipeline pipeline) {
    }
}
