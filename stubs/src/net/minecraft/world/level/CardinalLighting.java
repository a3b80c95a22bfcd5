// Stand-in for Minecraft: net.minecraft.world.level.CardinalLighting, written from the addon's callers.
package net.minecraft.world.level;

/** How much each face is shaded in rendering; client rendering only hands it around. */
public class CardinalLighting {
}
