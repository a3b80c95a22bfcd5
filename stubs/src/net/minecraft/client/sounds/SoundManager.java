// Stand-in for Minecraft: net.minecraft.client.sounds.SoundManager, written from the addon's callers.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Every method does nothing here, and isActive is always false, unlike Minecraft, which plays and
 * tracks sounds.
 */
public class SoundManager {
    public void play(SoundInstance sound) {
    }

    public void playDelayed(SoundInstance sound, int delay) {
    }

    public void stop(SoundInstance sound) {
    }

    public boolean isActive(SoundInstance sound) {
        return false;
    }
}
