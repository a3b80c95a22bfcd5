// Stand-in for Minecraft: net.minecraft.world.SimpleMenuProvider, written from the addon's callers.
package net.minecraft.world;

public class SimpleMenuProvider {
}
