// Stand-in for Minecraft: net.minecraft.util.Util, written from the addon's callers.
package net.minecraft.util;

public class Util {
}
