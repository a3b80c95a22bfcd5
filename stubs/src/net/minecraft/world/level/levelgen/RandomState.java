// Stand-in for Minecraft: net.minecraft.world.level.levelgen.RandomState, written from the addon's callers.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
