// Stand-in for Minecraft: net.minecraft.core.Registry, written from the addon's callers.
package net.minecraft.core;

public class Registry<T> {
}
