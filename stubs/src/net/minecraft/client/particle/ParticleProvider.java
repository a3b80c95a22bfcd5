// Stand-in for Minecraft: net.minecraft.client.particle.ParticleProvider, written from the addon's callers.
package net.minecraft.client.particle;

public interface ParticleProvider<T> {
}
