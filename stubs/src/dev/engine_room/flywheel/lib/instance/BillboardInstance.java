// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.BillboardInstance, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;

/** Camera-facing quad instance (fork API). */
public class BillboardInstance extends AbstractInstance implements FlatLit {
    public BillboardInstance(InstanceType<? extends BillboardInstance> type, InstanceHandle handle) {
        super(type, handle);
    }

    /**
     * These setters ignore their arguments and only return this, whereas Flywheel's instance
     * setters store the values.
     */
    public BillboardInstance position(float x, float y, float z) {
        return this;
    }

    public BillboardInstance size(float size) {
        return this;
    }

    public BillboardInstance uvRegion(float u, float v, float width, float height) {
        return this;
    }

    public BillboardInstance colorArgb(int argb) {
        return this;
    }

    @Override
    public BillboardInstance light(int packedLight) {
        return this;
    }

    public BillboardInstance overlay(int overlay) {
        return this;
    }
}
