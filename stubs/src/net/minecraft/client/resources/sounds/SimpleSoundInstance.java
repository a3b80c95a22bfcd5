// Stand-in for Minecraft: net.minecraft.client.resources.sounds.SimpleSoundInstance, written from the addon's callers.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
