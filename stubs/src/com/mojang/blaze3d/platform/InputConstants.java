// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.platform.InputConstants, written from the addon's callers.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /** The keyboard callback's actions (GLFW's). */
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    /** Key codes (GLFW's). */
    public static final int KEY_A = 65;
    public static final int KEY_D = 68;
    public static final int KEY_R = 82;
    public static final int KEY_X = 88;
    public static final int KEY_Y = 89;
    public static final int KEY_Z = 90;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_PAGEUP = 266;
    public static final int KEY_PAGEDOWN = 267;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;

    public static boolean isKeyDown(int key) {
        // Always false here; the game's takes a window handle and asks GLFW whether the key is
        // held.
        return false;
    }
}
