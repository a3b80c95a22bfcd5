// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.SimpleInstanceType, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.layout.Layout;

import java.util.function.LongConsumer;

import net.minecraft.resources.Identifier;

public final class SimpleInstanceType<I extends Instance> implements InstanceType<I> {
    private final Factory<I> factory;

    private SimpleInstanceType(Factory<I> factory) {
        this.factory = factory;
    }

    public static <I extends Instance> Builder<I> builder(Factory<I> factory) {
        return new Builder<>(factory);
    }

    @FunctionalInterface
    public interface Factory<I extends Instance> {
        I create(InstanceType<I> type, InstanceHandle handle);
    }

    public static final class Builder<I extends Instance> {
        private final Factory<I> factory;

        private Builder(Factory<I> factory) {
            this.factory = factory;
        }

        public Builder<I> layout(Layout layout) {
            return this;
        }

        /** Fills a fresh instance slot at the given address (fork API). */
        public Builder<I> seed(LongConsumer seed) {
            return this;
        }

        public Builder<I> vertexShader(Identifier shader) {
            return this;
        }

        public Builder<I> cullShader(Identifier shader) {
            return this;
        }

        /**
         * Here the layout, seed and shader setters discard their arguments and build never checks
         * that any were given; Flywheel's builder keeps them and build requires a layout and both
         * shaders.
         */
        public SimpleInstanceType<I> build() {
            return new SimpleInstanceType<>(factory);
        }
    }
}
