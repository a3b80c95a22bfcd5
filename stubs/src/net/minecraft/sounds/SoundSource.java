// Stand-in for Minecraft: net.minecraft.sounds.SoundSource, written from the addon's callers.
package net.minecraft.sounds;

public class SoundSource {
}
