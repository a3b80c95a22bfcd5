// Stand-in for Minecraft: net.minecraft.world.level.block.Mirror, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A mirror across the X axis (LEFT_RIGHT flips north and south) or the Z axis (FRONT_BACK flips east and west). */
public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Direction mirror(Direction direction) {
        return switch (this) {
            case LEFT_RIGHT -> direction == Direction.NORTH ? Direction.SOUTH : direction == Direction.SOUTH ? Direction.NORTH : direction;
            case FRONT_BACK -> direction == Direction.EAST ? Direction.WEST : direction == Direction.WEST ? Direction.EAST : direction;
            case NONE -> direction;
        };
    }

    /** The rotation that has the same effect as this mirror on the given facing. */
    public Rotation getRotation(Direction direction) {
        return mirror(direction) == direction ? Rotation.NONE : Rotation.CLOCKWISE_180;
    }
}
