// Stand-in for Minecraft: net.minecraft.client.renderer.extract.LevelExtractor, written from the addon's callers.
package net.minecraft.client.renderer.extract;

public class LevelExtractor {
}
