// Stand-in for Minecraft: net.minecraft.client.Minecraft, written from the addon's callers.
package net.minecraft.client;

public class Minecraft {
}
