/*
 * Client start-up hook that registers the null model's layer definition and passes the null render
 * types' pipelines to the vanilla pipeline registry through its register method.
 */
package com.cytavo.fabric.client;

import com.cytavo.client.model.NullModel;
import com.cytavo.client.render.NullRenderTypes;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.renderer.RenderPipelines;

public final class NullFabricClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		ModelLayerRegistry.registerModelLayer(NullModel.LAYER, NullModel::layer);
		NullRenderTypes.pipelines(RenderPipelines::register);
	}
}
