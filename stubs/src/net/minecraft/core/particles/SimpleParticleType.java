// Stand-in for Minecraft: net.minecraft.core.particles.SimpleParticleType, written from the addon's callers.
package net.minecraft.core.particles;

public class SimpleParticleType {
}
