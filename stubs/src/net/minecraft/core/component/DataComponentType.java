// Stand-in for Minecraft: net.minecraft.core.component.DataComponentType, written from the addon's callers.
package net.minecraft.core.component;

public class DataComponentType<T> {
}
