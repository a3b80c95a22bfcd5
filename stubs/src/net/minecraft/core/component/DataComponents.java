// Stand-in for Minecraft: net.minecraft.core.component.DataComponents, written from the addon's callers.
package net.minecraft.core.component;

public class DataComponents {
}
