// Stand-in for Minecraft: net.minecraft.sounds.SoundEvent, written from the addon's callers.
package net.minecraft.sounds;

public class SoundEvent {
}
