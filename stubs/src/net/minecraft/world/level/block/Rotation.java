// Stand-in for Minecraft: net.minecraft.world.level.block.Rotation, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A quarter-turn rotation about the vertical axis. */
public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    /** Turns a horizontal direction; up and down stay as they are. */
    public Direction rotate(Direction direction) {
        if (direction == Direction.UP || direction == Direction.DOWN)
            return direction;
        int turns = switch (this) {
            case NONE -> 0;
            case CLOCKWISE_90 -> 1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 3;
        };
        Direction[] clockwise = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        int at = 0;
        while (clockwise[at] != direction)
            at++;
        return clockwise[(at + turns) % 4];
    }
}
