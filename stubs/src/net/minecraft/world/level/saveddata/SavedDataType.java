// Stand-in for Minecraft: net.minecraft.world.level.saveddata.SavedDataType, written from the addon's callers.
package net.minecraft.world.level.saveddata;

public class SavedDataType<T> {
}
