// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.platform.InputConstants, written from the addon's callers.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static boolean isKeyDown(int key) {
        return false;
    }
}
