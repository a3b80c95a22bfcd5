// Stand-in for Minecraft: net.minecraft.util.LightCoordsUtil, written from the addon's callers.
package net.minecraft.util;

public class LightCoordsUtil {
}
