package com.cytavo.client.render;

import com.hbm.util.Facing;
import com.cytavo.blockentity.machine.turbine.TurbinePart;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;

/// Local transforms for the turbine parts relative to the block.
public final class TurbineMotion {

    /**
     * These equal the light and dark tints in TurbineRenderTypes; change both together.
     */
    public static final float LIGHT = 0.539F;
    public static final float DARK = 0.195F;

    private TurbineMotion() {
    }

    /// Centers on the block in x/z and turns to the facing.
    public static Matrix4f body(Matrix4f out, Direction metadataFacing) {
        // Translate before rotating so the turn happens about the block center, not its corner.
        return out.identity().translate(.5F, 0F, .5F)
                .rotateY((float) Math.toRadians(Facing.yaw(metadataFacing, 180)));
    }

    /// Moves to the shaft height and spins by the angle, mirrored for north and east.
    public static Matrix4f rotor(Matrix4f out, TurbinePart part, Direction metadataFacing, double angle) {
        // This takes the opposite of whatever the caller passes, so the negation below applies to
        // north and east after that flip.
        Direction facing = metadataFacing.getOpposite();
        if (facing != Direction.SOUTH && facing != Direction.WEST) angle = -angle;
        return body(out, metadataFacing)
                .translate(0F, (float) part.shaftHeight() + .5F, 0F)
                .rotateZ((float) Math.toRadians((float) angle));
    }

    /// Stretches and recenters the unit shaft over the part's front and back extent.
    public static Matrix4f shaft(Matrix4f out, TurbinePart part) {
        int front = part.dimensions()[2];
        int back = part.dimensions()[3];
        // Example: front 1 and back 2 give 1 + 1 + 2 + .01 / 2.5 = 4.004. The small extra term
        // shrinks as the part gets longer.
        double span = 1D + front + back + .01D / (1D + front * .5D + back * .5D);
        // The unit shaft is scaled along z first and then shifted by -(front - back) / 2, which is
        // +0.5 for the example above.
        return out.translate(0F, 0F, -(front - back) / 2F).scale(1F, 1F, (float) span);
    }

    /// Scales the blade model to the diameter and offsets its two copies.
    public static Matrix4f blade(Matrix4f out, Direction metadataFacing, double diameter, int copy) {
        // Diameter 3 keeps the model's own x/y size, and 6 doubles it. Depth is always doubled.
        out.scale((float) (diameter / 3D), (float) (diameter / 3D), 2F);
        Direction facing = metadataFacing.getOpposite();
        // Mirrored for exactly the facings whose angle rotor() leaves un-negated.
        if (facing == Direction.SOUTH || facing == Direction.WEST) out.scale(-1F, 1F, 1F);
        return switch (copy) {
            case 0 -> out.translate(0F, 0F, -.125F);
            // The second copy shrinks by sqrt(0.9) ≈ 0.949 in x and y, turns 7.5 degrees and sits
            // .25 behind the first.
            case 1 -> out.scale((float) Math.pow(.9D, .5D), (float) Math.pow(.9D, .5D), 1F)
                    .rotateZ((float) Math.toRadians(7.5D)).translate(0F, 0F, .125F);
            default -> throw new IllegalArgumentException("Invalid turbine blade copy " + copy);
        };
    }

    /// Splits only two and three flywheels; every larger flywheel has exactly one copy.
    public static Matrix4f flywheel(Matrix4f out, int size, int copy) {
        // Sizes other than 2 and 3 accept only copy 0 and leave the matrix untouched.
        if (size != 2 && size != 3) {
            if (copy != 0) throw new IllegalArgumentException("Invalid flywheel copy " + copy);
            return out;
        }
        if (copy < 0 || copy > 1) throw new IllegalArgumentException("Invalid split flywheel copy " + copy);
        return out.translate(0F, 0F, copy == 0 ? -.25F : .25F);
    }
}
