// Stand-in for Minecraft: net.minecraft.world.item.context.UseOnContext, written from the addon's callers.
package net.minecraft.world.item.context;

public class UseOnContext {
}
