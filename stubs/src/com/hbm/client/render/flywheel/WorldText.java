// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.WorldText, written from the addon's callers.
package com.hbm.client.render.flywheel;

import dev.engine_room.flywheel.api.instance.InstancerProvider;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/** A line of text drawn as Flywheel glyph instances. */
public final class WorldText {
    public enum Style {
        NORMAL,
        ADDITIVE,
        COLOR_ONLY,
        TWO_SIDED
    }

    /** Fills the pose of the text from its width in font units. */
    @FunctionalInterface
    public interface Posing {
        void pose(int width, Matrix4f pose);
    }

    public WorldText(InstancerProvider instancers, Style style, boolean fullBright) {
    }

    /** Sets the text (null for none) at the offset and colour. */
    public void set(@Nullable Component text, float x, float y, int color) {
    }

    /** Poses and writes the glyphs. */
    public void write(Posing posing) {
    }

    /** Writes the glyphs under a fixed pose. */
    public void write(Matrix4fc pose) {
    }

    /** The box of the glyphs under the pose, or null when there are none. */
    public @Nullable AABB bounds(Matrix4fc pose) {
        // This stub always gives null, as if there were no glyphs.
        return null;
    }

    public void setVisible(boolean visible) {
    }

    public void delete() {
    }
}
