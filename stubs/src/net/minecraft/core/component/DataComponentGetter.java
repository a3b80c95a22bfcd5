// Stand-in for Minecraft: net.minecraft.core.component.DataComponentGetter, written from the addon's callers.
package net.minecraft.core.component;

public class DataComponentGetter {
}
