// Stand-in for Minecraft: net.minecraft.world.item.context.DirectionalPlaceContext, written from the addon's callers.
package net.minecraft.world.item.context;

public class DirectionalPlaceContext {
}
