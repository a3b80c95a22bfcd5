// Stand-in for Minecraft: net.minecraft.client.particle.ParticleGroup, written from the addon's callers.
package net.minecraft.client.particle;

public class ParticleGroup<T> {
}
