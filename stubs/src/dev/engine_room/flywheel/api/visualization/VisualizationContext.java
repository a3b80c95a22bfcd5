// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.VisualizationContext, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

import dev.engine_room.flywheel.api.instance.InstancerProvider;

import net.minecraft.core.Vec3i;

public interface VisualizationContext {
    InstancerProvider instancerProvider();

    Vec3i renderOrigin();

    VisualEmbedding createEmbedding(Vec3i renderOrigin);
}
