// Stand-in for Minecraft (com.mojang): com.mojang.math.Transformation, written from the addon's callers.
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class Transformation {
    private final Matrix4f matrix;

    public Transformation(Matrix4fc matrix) {
        this.matrix = matrix == null ? new Matrix4f() : new Matrix4f(matrix);
    }
}
