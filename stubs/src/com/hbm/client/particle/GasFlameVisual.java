// Stand-in for the host mod (com.hbm): com.hbm.client.particle.GasFlameVisual, written from the addon's callers.
package com.hbm.client.particle;

import dev.engine_room.flywheel.api.model.Model;

/** The gas flame's Flywheel visual. Mixin target: the constructor reads ParticleModels.UNLIT. */
public class GasFlameVisual {
    private final Model model;

    public GasFlameVisual() {
        this.model = ParticleModels.UNLIT;
    }
}
