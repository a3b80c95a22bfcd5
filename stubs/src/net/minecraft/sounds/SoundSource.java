// Stand-in for Minecraft: net.minecraft.sounds.SoundSource, written from the addon's callers.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
    /**
     * Minecraft has more categories than these, such as MUSIC, WEATHER, HOSTILE and VOICE.
     */
    MASTER,
    RECORDS,
    BLOCKS,
    NEUTRAL,
    PLAYERS,
    AMBIENT
}
