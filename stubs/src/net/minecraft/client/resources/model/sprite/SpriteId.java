// Stand-in for Minecraft: net.minecraft.client.resources.model.sprite.SpriteId, written from the addon's callers.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record SpriteId(Identifier atlasLocation, Identifier texture) {
}
