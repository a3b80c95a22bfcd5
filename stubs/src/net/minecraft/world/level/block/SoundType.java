// Stand-in for Minecraft: net.minecraft.world.level.block.SoundType, written from the addon's callers.
package net.minecraft.world.level.block;

public class SoundType {
}
