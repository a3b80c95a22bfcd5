// Stand-in for the host mod (com.hbm): com.hbm.neoforge.NuclearTechNeoForgeClient, the host's client part on NeoForge.
package com.hbm.neoforge;

import com.hbm.client.ClientRegistry;
import com.hbm.client.particle.RBMKMushParticle;
import com.hbm.particle.HbmParticles;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public class NuclearTechNeoForgeClient {
    /**
     * The host's own client start on NeoForge: its renderers when the renderers event comes, its particle providers when
     * the providers event comes, its Flywheel visualizers in client setup.
     */
    public NuclearTechNeoForgeClient(IEventBus modBus) {
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> {
            ClientRegistry.registerBlockEntityRenderers(event::registerBlockEntityRenderer);
            ClientRegistry.registerEntityRenderers(event::registerEntityRenderer);
        });
        modBus.addListener((RegisterParticleProvidersEvent event) ->
                event.registerSpriteSet(HbmParticles.RBMK_MUSH.get(), RBMKMushParticle.Provider::new));
        modBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(ClientRegistry::registerFlywheelVisualizers));
    }
}
