// Stand-in for Minecraft: net.minecraft.util.Prediction, written from the addon's callers.
package net.minecraft.util;

/** Whether a change is also predicted on the client. */
public enum Prediction {
    SERVER_ONLY
}
