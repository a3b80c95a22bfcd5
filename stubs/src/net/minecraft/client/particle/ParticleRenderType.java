// Stand-in for Minecraft: net.minecraft.client.particle.ParticleRenderType, written from the addon's callers.
package net.minecraft.client.particle;

public record ParticleRenderType(String name, String debugLabel) {
    public static final ParticleRenderType SINGLE_QUADS = new ParticleRenderType("SINGLE_QUADS", "SQ");
    public static final ParticleRenderType NO_RENDER = new ParticleRenderType("NO_RENDER", "NR");
}
