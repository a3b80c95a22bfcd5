// Stand-in for Minecraft: net.minecraft.world.WorldlyContainer, written from the addon's callers.
package net.minecraft.world;

public interface WorldlyContainer {
}
