// Stand-in for Minecraft: net.minecraft.tags.BiomeTags, written from the addon's callers.
package net.minecraft.tags;

public class BiomeTags {
}
