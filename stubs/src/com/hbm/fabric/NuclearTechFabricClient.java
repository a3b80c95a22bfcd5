// Stand-in for the host mod (com.hbm): com.hbm.fabric.NuclearTechFabricClient, the host's client entrypoint on Fabric.
package com.hbm.fabric;

import com.hbm.client.ClientRegistry;
import com.hbm.client.particle.RBMKMushParticle;
import com.hbm.particle.HbmParticles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class NuclearTechFabricClient implements ClientModInitializer {
    /** The host's own client start on Fabric: its renderers and particle providers through Fabric's registries, then its Flywheel visualizers. */
    @Override
    public void onInitializeClient() {
        ClientRegistry.registerBlockEntityRenderers(BlockEntityRendererRegistry::register);
        ClientRegistry.registerEntityRenderers(EntityRendererRegistry::register);
        ParticleProviderRegistry.getInstance().register(HbmParticles.RBMK_MUSH.get(), RBMKMushParticle.Provider::new);
        ClientRegistry.registerFlywheelVisualizers();
    }
}
