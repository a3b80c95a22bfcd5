// Stand-in for Minecraft: net.minecraft.util.Interval, written from the addon's callers.
package net.minecraft.util;

public class Interval {
}
