// Stand-in for Minecraft: net.minecraft.world.Container, written from the addon's callers.
package net.minecraft.world;

public interface Container {
}
