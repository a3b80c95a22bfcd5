// Stand-in for Minecraft: net.minecraft.tags.TagKey, written from the addon's callers.
package net.minecraft.tags;

public class TagKey<T> {
}
