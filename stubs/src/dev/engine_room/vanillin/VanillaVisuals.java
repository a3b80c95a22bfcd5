// Stand-in for Vanillin (Flywheel's vanilla visuals): dev.engine_room.vanillin.VanillaVisuals, written from the addon's callers.
package dev.engine_room.vanillin;

import dev.engine_room.vanillin.visuals.LivingEntityVisual;

import java.util.function.Function;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class VanillaVisuals {
    private VanillaVisuals() {
    }

    /** Starts a living-entity visual registration; the config is chosen per entity. */
    public static <T extends LivingEntity> Living<T> living(EntityType<T> type, Function<T, LivingEntityVisual.Config> config) {
        return new Living<>(type, config);
    }

    public static final class Living<T extends LivingEntity> {
        private final EntityType<T> type;
        private final Function<T, LivingEntityVisual.Config> config;

        private Living(EntityType<T> type, Function<T, LivingEntityVisual.Config> config) {
            this.type = type;
            this.config = config;
        }

        /** Registers the visualizer; skipVanillaRender says whether the vanilla renderer stops drawing. */
        public void apply(boolean skipVanillaRender) {
        }
    }
}
