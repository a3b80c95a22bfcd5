// Stand-in for Minecraft: net.minecraft.core.registries.codec.RegistryCodecs, written from the addon's callers.
package net.minecraft.core.registries.codec;

public class RegistryCodecs {
}
