// Stand-in for Minecraft: net.minecraft.core.registries.Registries, written from the addon's callers.
package net.minecraft.core.registries;

public class Registries {
}
