// Stand-in for Minecraft: net.minecraft.client.particle.NoRenderParticle, written from the addon's callers.
package net.minecraft.client.particle;

public class NoRenderParticle {
}
