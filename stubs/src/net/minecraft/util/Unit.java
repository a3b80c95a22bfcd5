// Stand-in for Minecraft: net.minecraft.util.Unit, written from the addon's callers.
package net.minecraft.util;

public class Unit {
}
