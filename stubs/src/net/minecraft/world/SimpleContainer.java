// Stand-in for Minecraft: net.minecraft.world.SimpleContainer, written from the addon's callers.
package net.minecraft.world;

public class SimpleContainer {
}
