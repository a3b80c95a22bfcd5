// Stand-in for Minecraft: net.minecraft.client.particle.ParticleGroup, written from the addon's callers.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

public abstract class ParticleGroup<P extends Particle> {
    protected final Queue<P> particles = new ArrayDeque<>();

    /**
     * The engine is ignored here; Minecraft's group keeps it in a field.
     */
    public ParticleGroup(ParticleEngine engine) {
    }

    public abstract ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick);
}
