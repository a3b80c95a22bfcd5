// Stand-in for Minecraft: net.minecraft.util.ARGB, written from the addon's callers.
package net.minecraft.util;

public class ARGB {
}
