/*
 * Registers the client renderers for the DFC machine blocks and their related entities by passing
 * each type and renderer factory to the registrar it is given. The core block entity gets the core
 * renderer. The emitter, receiver, injector and stabilizer share the component renderer with the
 * four added block types. Entity renderers are passed as constructor references. Retained visuals
 * are added only when the "crankshaft" mod is loaded.
 */
package com.cytavo.client;

import com.hbm.blocks.ModBlockEntities;
import com.hbm.client.ClientRegistry;
import com.hbm.entity.ModEntities;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.DfcCloudRenderer;
import com.cytavo.client.render.DfcRenderers;
import com.cytavo.client.render.DfcShrapnelRenderer;
import com.cytavo.entity.CursedEntities;

import net.minecraft.client.renderer.entity.NoopRenderer;

public final class DfcClientRegistration implements CursedClientRegistration {
	@Override
	public void registerBlockEntityRenderers(ClientRegistry.BlockEntityRendererRegistrar registrar) {
		// Only the core type uses coreRenderer(). Every other block entity type here gets its own
		// componentRenderer() result.
		registrar.accept(ModBlockEntities.CORE_CORE.get(), DfcRenderers.coreRenderer());
		registrar.accept(ModBlockEntities.CORE_EMITTER.get(), DfcRenderers.componentRenderer());
		registrar.accept(ModBlockEntities.CORE_RECEIVER.get(), DfcRenderers.componentRenderer());
		registrar.accept(ModBlockEntities.CORE_INJECTOR.get(), DfcRenderers.componentRenderer());
		registrar.accept(ModBlockEntities.CORE_STABILIZER.get(), DfcRenderers.componentRenderer());
		registrar.accept(CursedBlockEntities.DFC_REINFORCED.get(), DfcRenderers.componentRenderer());
		registrar.accept(CursedBlockEntities.DFC_EXCHANGER.get(), DfcRenderers.componentRenderer());
		registrar.accept(CursedBlockEntities.DFC_CEMITTER.get(), DfcRenderers.componentRenderer());
		registrar.accept(CursedBlockEntities.DFC_PULSER.get(), DfcRenderers.componentRenderer());
	}

	@Override
	public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {
		// Both cloud entity types share DfcCloudRenderer. Only the shrapnel gets a renderer of its
		// own.
		registrar.accept(ModEntities.CLOUD_FLEIJA.get(), DfcCloudRenderer::new);
		registrar.accept(ModEntities.CLOUD_RAINBOW.get(), DfcCloudRenderer::new);
		registrar.accept(CursedEntities.ENTITY_DFC_ABSORBER_SHRAPNEL.get(), DfcShrapnelRenderer::new);
		// The Folkvangr nuke entity gets a renderer that draws nothing.
		registrar.accept(CursedEntities.ENTITY_NUKE_FOLKVANGR.get(), NoopRenderer::new);
	}

	@Override
	public void registerFlywheelVisualizers() {
		if (Platform.isModLoaded("crankshaft")) DfcRenderers.registerRetained();
	}
}
