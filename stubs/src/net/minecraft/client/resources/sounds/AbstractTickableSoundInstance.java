// Stand-in for Minecraft: net.minecraft.client.resources.sounds.AbstractTickableSoundInstance, written from the addon's callers.
package net.minecraft.client.resources.sounds;

public class AbstractTickableSoundInstance {
}
