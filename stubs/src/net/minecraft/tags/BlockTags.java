// Stand-in for Minecraft: net.minecraft.tags.BlockTags, written from the addon's callers.
package net.minecraft.tags;

public class BlockTags {
}
