// Stand-in for Minecraft: net.minecraft.world.level.levelgen.feature.Feature, written from the addon's callers.
package net.minecraft.world.level.levelgen.feature;

public interface Feature {
}
