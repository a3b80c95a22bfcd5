// Stand-in for Minecraft: net.minecraft.client.sounds.SoundManager, written from the addon's callers.
package net.minecraft.client.sounds;

public class SoundManager {
}
