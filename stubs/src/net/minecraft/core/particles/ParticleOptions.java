// Stand-in for Minecraft: net.minecraft.core.particles.ParticleOptions, written from the addon's callers.
package net.minecraft.core.particles;

/** A particle to spawn: its type and options. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
