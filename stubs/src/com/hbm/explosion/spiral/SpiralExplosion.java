// Stand-in for the host mod (com.hbm): com.hbm.explosion.spiral.SpiralExplosion, written from the addon's callers.
package com.hbm.explosion.spiral;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Visits the columns within radius of an origin in a square spiral from the centre outwards, one column
 * per {@link #advanceColumn()}, handing each to the processor.
 */
public class SpiralExplosion {
    private final Level level;
    private final int originX;
    private final int originY;
    private final int originZ;
    private final int radius;
    private final ExplosionColumnProcessor processor;
    private int nextX;
    private int nextZ;
    private int stepX;
    private int stepZ = -1;
    private int progress;
    private boolean finished;

    public SpiralExplosion(Level level, int originX, int originY, int originZ, int radius, ExplosionColumnProcessor processor) {
        this.level = level;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.radius = radius;
        this.processor = processor;
    }

    public Level getLevel() {
        return level;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getOriginZ() {
        return originZ;
    }

    public int getRadius() {
        return radius;
    }

    public ExplosionColumnProcessor getProcessor() {
        return processor;
    }

    /** X offset of the next column. */
    public int getNextX() {
        return nextX;
    }

    /** Z offset of the next column. */
    public int getNextZ() {
        return nextZ;
    }

    /** Columns done so far. */
    public int progress() {
        return progress;
    }

    /** Skips to the given number of done columns (restoring a saved sweep). */
    public void resume(int columns) {
        while (progress < columns && !finished) step();
    }

    /** Processes the next column; true once the sweep is over. A held column is tried again next time. */
    public boolean advanceColumn() {
        if (finished) return true;
        if (!(level instanceof ServerLevel server)) return false;
        switch (processor.admit(this, server, nextX, nextZ)) {
            case HOLD -> {
                return false;
            }
            case END -> {
                finish();
                return true;
            }
            case PROCEED -> {
                if (nextX * nextX + nextZ * nextZ <= radius * radius) processor.column(this, server, nextX, nextZ);
                step();
                if (finished) processor.completed(this);
                return finished;
            }
        }
        return false;
    }

    private void finish() {
        finished = true;
        processor.completed(this);
    }

    /** Moves to the next cell of the square spiral around the origin. */
    private void step() {
        progress++;
        if (nextX == nextZ || nextX < 0 && nextX == -nextZ || nextX > 0 && nextX == 1 - nextZ) {
            int turned = -stepZ;
            stepZ = stepX;
            stepX = turned;
        }
        nextX += stepX;
        nextZ += stepZ;
        if (Math.max(Math.abs(nextX), Math.abs(nextZ)) > radius) finished = true;
    }
}
