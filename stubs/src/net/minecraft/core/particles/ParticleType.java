// Stand-in for Minecraft: net.minecraft.core.particles.ParticleType, written from the addon's callers.
package net.minecraft.core.particles;

public class ParticleType<T> {
}
