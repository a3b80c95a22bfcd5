// Stand-in for Minecraft: net.minecraft.world.item.JukeboxSong, written from the addon's callers.
package net.minecraft.world.item;

/** A song a jukebox plays (kept in the JUKEBOX_SONG registry). */
public class JukeboxSong {
}
