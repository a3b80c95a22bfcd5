// Stand-in for Minecraft: net.minecraft.client.particle.Particle, written from the addon's callers.
package net.minecraft.client.particle;

public class Particle {
}
