// Stand-in for Minecraft: net.minecraft.server.packs.PackType, written from the addon's callers.
package net.minecraft.server.packs;

public class PackType {
}
