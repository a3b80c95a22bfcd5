// Stand-in for Fabric: net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/** Client only. */
public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private ParticleProviderRegistry() {
    }

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Both overloads go straight to the static ParticleEngine.register, whereas Fabric's registry
     * holds factories until a particle engine is set up and then installs them.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        ParticleEngine.register(type, provider);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        ParticleEngine.register(type, factory::create);
    }

    /** Makes a provider once the particle type's sprites are known. */
    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
