// Stand-in for the host mod (com.hbm): com.hbm.fabric.NuclearTechFabricClient, the host's client entrypoint on Fabric.
package com.hbm.fabric;

import com.hbm.client.ClientRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class NuclearTechFabricClient implements ClientModInitializer {
    /** The host's own client start on Fabric: its renderers through Fabric's registries, then its Flywheel visualizers. */
    @Override
    public void onInitializeClient() {
        ClientRegistry.registerBlockEntityRenderers(BlockEntityRendererRegistry::register);
        ClientRegistry.registerEntityRenderers(EntityRendererRegistry::register);
        ClientRegistry.registerFlywheelVisualizers();
    }
}
