// Stand-in for Minecraft: net.minecraft.client.particle.SingleQuadParticle, written from the addon's callers.
package net.minecraft.client.particle;

public class SingleQuadParticle {
    public static class Layer {
    }
}
