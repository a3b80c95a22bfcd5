// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.BlockEntityVisual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

import dev.engine_room.flywheel.api.instance.Instance;

import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityVisual<T extends BlockEntity> extends Visual {
    void collectCrumblingInstances(Consumer<Instance> consumer);
}
