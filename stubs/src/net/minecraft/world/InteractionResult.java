// Stand-in for Minecraft: net.minecraft.world.InteractionResult, written from the addon's callers.
package net.minecraft.world;

public class InteractionResult {
}
