// Stand-in for Minecraft: net.minecraft.resources.Identifier, written from the addon's callers.
package net.minecraft.resources;

public class Identifier {
}
