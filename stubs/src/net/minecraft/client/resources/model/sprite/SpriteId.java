// Stand-in for Minecraft: net.minecraft.client.resources.model.sprite.SpriteId, written from the addon's callers.
package net.minecraft.client.resources.model.sprite;

public class SpriteId {
}
