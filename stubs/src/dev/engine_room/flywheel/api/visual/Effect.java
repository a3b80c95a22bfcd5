// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.Effect, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.world.level.LevelAccessor;

public interface Effect {
    LevelAccessor level();

    EffectVisual<?> visualize(VisualizationContext context, float partialTick);
}
