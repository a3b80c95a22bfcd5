// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.TransformedInstance, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;

import org.joml.Matrix4fc;

/**
 * Setters here ignore their arguments; Flywheel's store the pose, color, light and overlay.
 */
public class TransformedInstance extends AbstractInstance implements FlatLit {
    public TransformedInstance(InstanceType<? extends TransformedInstance> type, InstanceHandle handle) {
        super(type, handle);
    }

    public TransformedInstance setTransform(Matrix4fc pose) {
        return this;
    }

    public TransformedInstance colorArgb(int argb) {
        return this;
    }

    public TransformedInstance color(float red, float green, float blue, float alpha) {
        return this;
    }

    @Override
    public TransformedInstance light(int packedLight) {
        return this;
    }

    public TransformedInstance overlay(int overlay) {
        return this;
    }
}
