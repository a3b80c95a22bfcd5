// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.InstanceTypes, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.InstanceType;

public final class InstanceTypes {
    /**
     * These types are built from the constructor alone, without the layout, writer and shaders
     * Flywheel's are given.
     */
    public static final InstanceType<TransformedInstance> TRANSFORMED = SimpleInstanceType.builder(TransformedInstance::new).build();
    public static final InstanceType<PosedInstance> POSED = SimpleInstanceType.builder(PosedInstance::new).build();
    public static final InstanceType<UvTransformedInstance> UV_TRANSFORMED = SimpleInstanceType.builder(UvTransformedInstance::new).build();
    public static final InstanceType<ClipTransformedInstance> CLIP_TRANSFORMED = SimpleInstanceType.builder(ClipTransformedInstance::new).build();
    public static final InstanceType<BillboardInstance> BILLBOARD = SimpleInstanceType.builder(BillboardInstance::new).build();

    private InstanceTypes() {
    }
}
