// Stand-in for the host mod (com.hbm): com.hbm.client.particle.VisualParticle, written from the addon's callers.
package com.hbm.client.particle;

import dev.engine_room.flywheel.api.visual.Effect;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.multiplayer.ClientLevel;

import org.jspecify.annotations.Nullable;

/** A particle drawn as a Flywheel effect where visualization is available. */
public interface VisualParticle extends Effect {
    @Override
    ClientLevel level();

    /** The manager the effect was queued on, or null. */
    @Nullable VisualizationManager visualManager();

    void visualManager(@Nullable VisualizationManager manager);

    /** Whether a Flywheel visual draws this particle now, so the native particle group skips it. */
    default boolean ownsVisual() {
        return visualManager() != null;
    }

    /** Takes the effect off the manager it was queued on. */
    default void removeVisual() {
        VisualizationManager manager = visualManager();
        if (manager != null) manager.effects().queueRemove(this);
        visualManager(null);
    }
}
