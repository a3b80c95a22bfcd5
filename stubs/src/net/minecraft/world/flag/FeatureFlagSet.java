// Stand-in for Minecraft: net.minecraft.world.flag.FeatureFlagSet, written from the addon's callers.
package net.minecraft.world.flag;

public class FeatureFlagSet {
}
