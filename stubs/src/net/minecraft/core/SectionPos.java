// Stand-in for Minecraft: net.minecraft.core.SectionPos, written from the addon's callers.
package net.minecraft.core;

public class SectionPos {
}
