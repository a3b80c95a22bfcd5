// Stand-in for Minecraft: net.minecraft.client.particle.ParticleRenderType, written from the addon's callers.
package net.minecraft.client.particle;

public class ParticleRenderType {
}
