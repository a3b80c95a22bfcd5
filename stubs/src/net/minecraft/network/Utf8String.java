// Stand-in for Minecraft: net.minecraft.network.Utf8String, written from the addon's callers.
package net.minecraft.network;

public class Utf8String {
}
