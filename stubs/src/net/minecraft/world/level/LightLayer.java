// Stand-in for Minecraft: net.minecraft.world.level.LightLayer, written from the addon's callers.
package net.minecraft.world.level;

public class LightLayer {
}
