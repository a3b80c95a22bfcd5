// Stand-in for Minecraft: net.minecraft.client.renderer.state.level.ParticleGroupRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.SubmitNodeCollector;

public interface ParticleGroupRenderState {
    void submit(SubmitNodeCollector collector, CameraRenderState camera);
}
