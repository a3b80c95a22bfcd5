// Stand-in for Minecraft: net.minecraft.world.level.BlockGetter, written from the addon's callers.
package net.minecraft.world.level;

public interface BlockGetter {
}
