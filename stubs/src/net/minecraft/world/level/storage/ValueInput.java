// Stand-in for Minecraft: net.minecraft.world.level.storage.ValueInput, written from the addon's callers.
package net.minecraft.world.level.storage;

public class ValueInput {
}
