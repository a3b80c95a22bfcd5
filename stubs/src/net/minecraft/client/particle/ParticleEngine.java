// Stand-in for Minecraft: net.minecraft.client.particle.ParticleEngine, written from the addon's callers.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

/**
 * The client's particle engine: holds the particles added to it (nothing ticks or draws them here), and makes
 * particles through the provider registered for their type.
 */
public class ParticleEngine {
    /**
     * The providers by particle type, filled by the loaders' registrations during the client's start (Fabric's
     * registry, NeoForge's event); kept once for all engines, as those registrations are static here.
     */
    private static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new HashMap<>();
    /** The sprites a sprite registration gets: none, as no particle atlas is loaded here. */
    private static final SpriteSet NO_SPRITES = new SpriteSet() {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return null;
        }

        @Override
        public TextureAtlasSprite first() {
            return null;
        }
    };

    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    /** Registers the provider that makes the type's particles. */
    public static <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Registers a provider made from the type's sprite set, made at once as the game does (the set is empty here). */
    public static <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        PROVIDERS.put(type, registration.create(NO_SPRITES));
    }

    /** Whether a provider is registered for the type. */
    public static boolean hasProvider(ParticleType<?> type) {
        return PROVIDERS.containsKey(type);
    }

    /** Keeps the particle among the engine's particles. */
    public void add(Particle particle) {
        particles.add(particle);
    }

    /**
     * Makes a particle of the options' type in the client's level through the type's provider, and adds it; the
     * game's own types, whose providers the game has but this stand-in doesn't, make a plain quad particle. Answers
     * null when there is no provider, or the provider makes none.
     */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        // Reads the level from the client on each call, where the game's engine keeps the level it
        // was set to.
        ClientLevel level = Minecraft.getInstance().level;
        Particle particle = makeParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> Particle makeParticle(T options, ClientLevel level, double x, double y, double z,
            double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) PROVIDERS.get(options.getType());
        if (provider != null) {
            return provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        }
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
        if (id != null && id.getNamespace().equals("minecraft")) {
            return new PlainQuadParticle(level, x, y, z, xd, yd, zd);
        }
        return null;
    }

    /** Makes a particle type's provider once its sprites are known. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A game particle with no sprite: a quad at the options' position, with their speed. */
    private static final class PlainQuadParticle extends SingleQuadParticle {
        private PlainQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd, null);
        }

        @Override
        protected Layer getLayer() {
            return Layer.OPAQUE;
        }
    }
}
