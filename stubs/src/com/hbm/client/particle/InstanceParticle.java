// Stand-in for the host mod (com.hbm): com.hbm.client.particle.InstanceParticle, written from the addon's callers.
package com.hbm.client.particle;

import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.lib.instance.AbstractInstance;
import dev.engine_room.flywheel.lib.instance.FlatLit;
import dev.engine_room.flywheel.lib.instance.SimpleInstanceType;

/** A camera-facing particle quad drawn as a Flywheel instance. */
public class InstanceParticle extends AbstractInstance implements FlatLit {
    public static final InstanceType<InstanceParticle> TYPE = SimpleInstanceType.builder(InstanceParticle::new).build();

    public InstanceParticle(InstanceType<? extends InstanceParticle> type, InstanceHandle handle) {
        super(type, handle);
    }

    public InstanceParticle position(float x, float y, float z) {
        // The position, previousPosition, size, animation, uvRegion, colorArgb and light setters
        // here store nothing and only return the instance, where the host's setters record the
        // values that are drawn.
        return this;
    }

    public InstanceParticle previousPosition(float x, float y, float z) {
        return this;
    }

    public InstanceParticle size(float size) {
        return this;
    }

    /** Rotation, its speed, frame and frame count of the sprite animation. */
    public InstanceParticle animation(float rotation, float spin, float frame, float frames) {
        return this;
    }

    public InstanceParticle uvRegion(float u, float v, float width, float height) {
        return this;
    }

    public InstanceParticle colorArgb(int argb) {
        return this;
    }

    @Override
    public InstanceParticle light(int packedLight) {
        return this;
    }
}
