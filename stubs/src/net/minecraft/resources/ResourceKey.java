// Stand-in for Minecraft: net.minecraft.resources.ResourceKey, written from the addon's callers.
package net.minecraft.resources;

public class ResourceKey<T> {
}
