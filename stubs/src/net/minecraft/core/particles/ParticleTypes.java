// Stand-in for Minecraft: net.minecraft.core.particles.ParticleTypes, written from the addon's callers.
package net.minecraft.core.particles;

public class ParticleTypes {
}
