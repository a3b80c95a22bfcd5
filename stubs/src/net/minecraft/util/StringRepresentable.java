// Stand-in for Minecraft: net.minecraft.util.StringRepresentable, written from the addon's callers.
package net.minecraft.util;

public interface StringRepresentable {
}
