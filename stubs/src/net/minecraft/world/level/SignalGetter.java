// Stand-in for Minecraft: net.minecraft.world.level.SignalGetter, written from the addon's callers.
package net.minecraft.world.level;

public class SignalGetter {
}
