// Stand-in for Minecraft: net.minecraft.world.level.saveddata.SavedData, written from the addon's callers.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
