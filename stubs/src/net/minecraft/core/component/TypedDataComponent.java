// Stand-in for Minecraft: net.minecraft.core.component.TypedDataComponent, written from the addon's callers.
package net.minecraft.core.component;

public class TypedDataComponent<T> {
}
