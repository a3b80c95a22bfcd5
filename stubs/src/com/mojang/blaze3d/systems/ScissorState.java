// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.systems.ScissorState, written from the addon's callers.
package com.mojang.blaze3d.systems;

/**
 * This stub has no enable or disable, unlike Minecraft's, so its values only ever come from a
 * copy.
 */
public class ScissorState {
    private boolean enabled;
    private int x;
    private int y;
    private int width;
    private int height;

    public ScissorState(ScissorState other) {
        this.enabled = other.enabled;
        this.x = other.x;
        this.y = other.y;
        this.width = other.width;
        this.height = other.height;
    }

    public boolean enabled() {
        return enabled;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
