// Stand-in for Minecraft: net.minecraft.world.level.storage.TagValueInput, written from the addon's callers.
package net.minecraft.world.level.storage;

public class TagValueInput {
}
