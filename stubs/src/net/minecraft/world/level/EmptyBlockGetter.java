// Stand-in for Minecraft: net.minecraft.world.level.EmptyBlockGetter, written from the addon's callers.
package net.minecraft.world.level;

public class EmptyBlockGetter {
}
