// Stand-in for the host mod (com.hbm): com.hbm.particle.AshesParticle, written from the addon's callers.
package com.hbm.particle;

import com.hbm.client.particle.VisualParticle;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.minecraft.client.multiplayer.ClientLevel;

/** A flake of ash that falls and settles on the ground (client only). */
public abstract class AshesParticle extends LegacyMoveParticle implements VisualParticle {
    protected final float scale;
    private VisualizationManager manager;

    protected AshesParticle(ClientLevel level, double x, double y, double z, float scale) {
        super(level, x, y, z);
        this.scale = scale;
    }

    /** The height the flake rests at on ground of the given height. */
    public float settledY(float groundY) {
        return groundY;
    }

    @Override
    public ClientLevel level() {
        return level;
    }

    @Override
    public VisualizationManager visualManager() {
        return manager;
    }

    @Override
    public void visualManager(VisualizationManager manager) {
        this.manager = manager;
    }
}
