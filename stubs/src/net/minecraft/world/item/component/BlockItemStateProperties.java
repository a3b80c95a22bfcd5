// Stand-in for Minecraft: net.minecraft.world.item.component.BlockItemStateProperties, written from the addon's callers.
package net.minecraft.world.item.component;

public class BlockItemStateProperties {
}
