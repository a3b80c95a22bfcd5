// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.PosedInstance, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;

import org.joml.Matrix3fc;
import org.joml.Matrix4fc;

/**
 * Setters here ignore their arguments; Flywheel's store pose, normal, color, light and overlay.
 */
public class PosedInstance extends AbstractInstance implements FlatLit {
    public PosedInstance(InstanceType<? extends PosedInstance> type, InstanceHandle handle) {
        super(type, handle);
    }

    public PosedInstance setTransform(Matrix4fc pose, Matrix3fc normal) {
        return this;
    }

    public PosedInstance colorArgb(int argb) {
        return this;
    }

    @Override
    public PosedInstance light(int packedLight) {
        return this;
    }

    public PosedInstance overlay(int overlay) {
        return this;
    }
}
