// Stand-in for Minecraft: net.minecraft.world.Containers, written from the addon's callers.
package net.minecraft.world;

public class Containers {
}
