// Stand-in for Minecraft: net.minecraft.core.UUIDUtil, written from the addon's callers.
package net.minecraft.core;

public class UUIDUtil {
}
