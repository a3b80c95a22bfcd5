// Stand-in for the host mod (com.hbm): com.hbm.client.particle.RBMKMushParticle, written from the addon's callers.
package com.hbm.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/** The RBMK meltdown mushroom particle, made by the host's provider for hbm:rbmk_mush. */
public class RBMKMushParticle extends SingleQuadParticle {
    public RBMKMushParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd, sprites.first());
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    /** The host's provider for hbm:rbmk_mush, registered with the type's sprite set. */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        /** Makes a mushroom particle at the position, with the speed. */
        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd, RandomSource random) {
            return new RBMKMushParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
