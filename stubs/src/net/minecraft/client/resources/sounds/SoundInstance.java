// Stand-in for Minecraft: net.minecraft.client.resources.sounds.SoundInstance, written from the addon's callers.
package net.minecraft.client.resources.sounds;

public class SoundInstance {
    public static class Attenuation {
    }
}
