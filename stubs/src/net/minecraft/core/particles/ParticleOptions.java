// Stand-in for Minecraft: net.minecraft.core.particles.ParticleOptions, written from the addon's callers.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
