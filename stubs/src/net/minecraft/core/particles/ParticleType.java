// Stand-in for Minecraft: net.minecraft.core.particles.ParticleType, written from the addon's callers.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A kind of particle, with the codecs of its options. */
public abstract class ParticleType<T extends ParticleOptions> {
    /** {@code overrideLimiter}: drawn even past the client's particle limit (client only). */
    protected ParticleType(boolean overrideLimiter) {
    }

    public abstract MapCodec<T> codec();

    public abstract StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
}
