// Stand-in for Minecraft: net.minecraft.core.RegistryAccess, written from the addon's callers.
package net.minecraft.core;

public class RegistryAccess {
}
