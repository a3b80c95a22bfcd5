// Stand-in for Minecraft: net.minecraft.util.Unit, written from the addon's callers.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
