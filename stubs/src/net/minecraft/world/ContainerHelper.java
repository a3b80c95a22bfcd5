// Stand-in for Minecraft: net.minecraft.world.ContainerHelper, written from the addon's callers.
package net.minecraft.world;

public class ContainerHelper {
}
