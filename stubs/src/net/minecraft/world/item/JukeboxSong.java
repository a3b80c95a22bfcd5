// Stand-in for Minecraft: net.minecraft.world.item.JukeboxSong, written from the addon's callers.
package net.minecraft.world.item;

public class JukeboxSong {
}
