// Stand-in for Flywheel: dev.engine_room.flywheel.lib.util.ExtraMemoryOps, written from the addon's callers.
package dev.engine_room.flywheel.lib.util;

import org.joml.Matrix4fc;

public final class ExtraMemoryOps {
    private ExtraMemoryOps() {
    }

    /** Writes the two 16-bit halves of a packed int. */
    public static void put2x16(long ptr, int value) {
    }

    /**
     * Writes nothing here; Flywheel's stores the matrix's 16 floats at ptr.
     */
    public static void putMatrix4f(long ptr, Matrix4fc matrix) {
    }
}
