// Stand-in for Minecraft: net.minecraft.world.level.levelgen.NoiseRouter, written from the addon's callers.
package net.minecraft.world.level.levelgen;

public class NoiseRouter {
}
