// Stand-in for Minecraft: net.minecraft.util.ExtraCodecs, written from the addon's callers.
package net.minecraft.util;

public class ExtraCodecs {
}
