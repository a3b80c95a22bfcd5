// Stand-in for Minecraft: net.minecraft.resources.RegistryOps, written from the addon's callers.
package net.minecraft.resources;

public class RegistryOps<T> {
}
