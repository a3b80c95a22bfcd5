// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.platform.InputConstants, written from the addon's callers.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /** The keyboard callback's actions (GLFW's). */
    public static final int RELEASE = 0;
    public static final int PRESS = 1;

    /**
     * Always false here; Minecraft asks GLFW whether the key is held.
     */
    public static boolean isKeyDown(int key) {
        return false;
    }
}
