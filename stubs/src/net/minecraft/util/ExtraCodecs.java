// Stand-in for Minecraft: net.minecraft.util.ExtraCodecs, written from the addon's callers.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only two codecs, unlike Minecraft's ExtraCodecs, which defines many more.
 */
public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    public static final Codec<Integer> POSITIVE_INT = Codec.INT.validate(value -> value > 0
            ? DataResult.success(value) : DataResult.error(() -> "Value must be positive: " + value));

    /** A 4x4 matrix as 16 floats, row by row. */
    public static final Codec<Matrix4fc> MATRIX4F = Codec.FLOAT.listOf().comapFlatMap(list -> {
        if (list.size() != 16) return DataResult.error(() -> "Input is not a list of 16 elements");
        Matrix4f matrix = new Matrix4f();
        for (int i = 0; i < 16; i++) matrix.setRowColumn(i >> 2, i & 3, list.get(i));
        return DataResult.success(matrix.determineProperties());
    }, matrix -> {
        List<Float> list = new ArrayList<>(16);
        for (int i = 0; i < 16; i++) list.add(matrix.getRowColumn(i >> 2, i & 3));
        return list;
    });
}
