/*
 * Registers client-only setup on the mod event bus: a listener adds NullModel's layer definition,
 * another hands pipeline registration to NullRenderTypes, each running when NeoForge fires that
 * event.
 */
package com.cytavo.neoforge.client;

import com.cytavo.client.model.NullModel;
import com.cytavo.client.render.NullRenderTypes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/** NeoForge client setup: layer definitions and render pipelines. */
@Mod(value = "cytavo", dist = Dist.CLIENT)
public final class NullNeoForgeClient {

	public NullNeoForgeClient(IEventBus mod) {
		mod.addListener((EntityRenderersEvent.RegisterLayerDefinitions e) ->
			e.registerLayerDefinition(NullModel.LAYER, NullModel::layer));
		// The event's registerPipeline is passed as a callback, so NullRenderTypes registers its
		// pipelines through it.
		mod.addListener((RegisterRenderPipelinesEvent e) ->
			NullRenderTypes.pipelines(e::registerPipeline));
	}
}
