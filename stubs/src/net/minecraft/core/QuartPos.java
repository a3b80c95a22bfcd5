// Stand-in for Minecraft: net.minecraft.core.QuartPos, written from the addon's callers.
package net.minecraft.core;

public class QuartPos {
}
