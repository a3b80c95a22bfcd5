// Stand-in for Minecraft: net.minecraft.network.VarLong, written from the addon's callers.
package net.minecraft.network;

public class VarLong {
}
