// Stand-in for Minecraft: net.minecraft.util.Mth, written from the addon's callers.
package net.minecraft.util;

public class Mth {
}
