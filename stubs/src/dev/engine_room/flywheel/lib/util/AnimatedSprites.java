// Stand-in for Flywheel: dev.engine_room.flywheel.lib.util.AnimatedSprites, written from the addon's callers.
package dev.engine_room.flywheel.lib.util;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** Sprites whose animation Flywheel advances for instanced drawing (fork API). */
public final class AnimatedSprites {
    private AnimatedSprites() {
    }

    public static void add(TextureAtlasSprite sprite) {
    }
}
