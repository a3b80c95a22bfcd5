// Stand-in for Minecraft: net.minecraft.client.particle.ParticleEngine, written from the addon's callers.
package net.minecraft.client.particle;

public class ParticleEngine {
}
