// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRendererProvider, written from the addon's callers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        /**
         * Gives null here; Minecraft returns the game's font.
         */
        public Font font() {
            return null;
        }
    }
}
