// Stand-in for Minecraft: net.minecraft.sounds.SoundEvents, written from the addon's callers.
package net.minecraft.sounds;

public class SoundEvents {
}
