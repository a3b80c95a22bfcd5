// Stand-in for Minecraft: net.minecraft.world.level.lighting.LevelLightEngine, written from the addon's callers.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
