// Stand-in for Minecraft: net.minecraft.client.resources.model.sprite.TextureSlots, written from the addon's callers.
package net.minecraft.client.resources.model.sprite;

public class TextureSlots {
}
