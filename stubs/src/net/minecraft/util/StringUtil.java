// Stand-in for Minecraft: net.minecraft.util.StringUtil, written from the addon's callers.
package net.minecraft.util;

public class StringUtil {
}
