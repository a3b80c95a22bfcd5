// Stand-in for Minecraft: net.minecraft.tags.DamageTypeTags, written from the addon's callers.
package net.minecraft.tags;

public class DamageTypeTags {
}
