// Stand-in for Minecraft: net.minecraft.world.MenuProvider, written from the addon's callers.
package net.minecraft.world;

public interface MenuProvider {
}
