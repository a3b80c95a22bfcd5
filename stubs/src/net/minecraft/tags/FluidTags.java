// Stand-in for Minecraft: net.minecraft.tags.FluidTags, written from the addon's callers.
package net.minecraft.tags;

public class FluidTags {
}
