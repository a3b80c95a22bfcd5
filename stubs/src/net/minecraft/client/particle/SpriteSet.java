// Stand-in for Minecraft: net.minecraft.client.particle.SpriteSet, written from the addon's callers.
package net.minecraft.client.particle;

public class SpriteSet {
}
