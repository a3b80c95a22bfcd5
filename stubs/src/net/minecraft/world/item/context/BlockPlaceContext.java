// Stand-in for Minecraft: net.minecraft.world.item.context.BlockPlaceContext, written from the addon's callers.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
