// Stand-in for Minecraft: net.minecraft.client.renderer.state.level.ParticleGroupRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.level;

public interface ParticleGroupRenderState {
}
