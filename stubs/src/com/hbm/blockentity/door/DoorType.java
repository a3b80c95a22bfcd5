// Stand-in for the host mod (com.hbm): com.hbm.blockentity.door.DoorType, written from the addon's callers.
package com.hbm.blockentity.door;

import com.hbm.client.render.DoorRenderDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * A kind of door: how many ticks it takes to open or close, the cells it occupies (footprint and
 * rows, as offsets around the core), its collision while open, its sounds and its look.
 */
public final class DoorType {
    /** A box of cells: from (x0, y0, z0) to (x1, y1, z1) around the core, inclusive. */
    public record Cells(int x0, int y0, int z0, int x1, int y1, int z1) {
    }

    public final int ticks;
    public final Cells footprint;
    public final List<Cells> rows;
    public final DoorCollisionShapes bounds;
    private final Supplier<DoorSounds> sounds;
    private final @Nullable Function<DoorType, DoorRenderDefinition> look;
    private @Nullable DoorRenderDefinition renderDefinition;

    private DoorType(Builder builder) {
        this.ticks = builder.ticks;
        this.footprint = builder.footprint;
        this.rows = List.copyOf(builder.rows);
        this.bounds = builder.bounds;
        this.sounds = builder.sounds;
        this.look = builder.look;
    }

    public static Builder builder(int ticks) {
        return new Builder(ticks);
    }

    public DoorSounds sounds() {
        return sounds.get();
    }

    /** The door's look, built on first use (client side). */
    public @Nullable DoorRenderDefinition getRenderDefinition() {
        if (renderDefinition == null && look != null) renderDefinition = look.apply(this);
        return renderDefinition;
    }

    public static final class Builder {
        private final int ticks;
        private Cells footprint = new Cells(0, 0, 0, 0, 0, 0);
        private final List<Cells> rows = new ArrayList<>();
        private DoorCollisionShapes bounds = DoorCollisionShapes.DEFAULT;
        private Supplier<DoorSounds> sounds = () -> DoorSounds.of(null, null, null);
        private @Nullable Function<DoorType, DoorRenderDefinition> look;

        private Builder(int ticks) {
            this.ticks = ticks;
        }

        /** In the door's frame x runs to the front (the facing), z across the opening (the sides' cells are Cell.z). */
        public Builder footprint(int up, int down, int front, int back, int left, int right) {
            footprint = new Cells(-back, -down, -left, front, up, right);
            return this;
        }

        public Builder row(int x0, int y0, int z0, int x1, int y1, int z1) {
            rows.add(new Cells(x0, y0, z0, x1, y1, z1));
            return this;
        }

        public Builder bounds(DoorCollisionShapes bounds) {
            this.bounds = bounds;
            return this;
        }

        public Builder sounds(Supplier<DoorSounds> sounds) {
            this.sounds = sounds;
            return this;
        }

        public Builder look(Function<DoorType, DoorRenderDefinition> look) {
            this.look = look;
            return this;
        }

        public DoorType build() {
            return new DoorType(this);
        }
    }
}
