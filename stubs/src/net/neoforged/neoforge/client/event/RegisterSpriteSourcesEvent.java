// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Client only: posted by the loader stand-in's client start. */
public final class RegisterSpriteSourcesEvent extends Event {
    /**
     * Drops the codec in this stub, whereas NeoForge adds it as a sprite source type under the id.
     */
    public void register(Identifier id, MapCodec<? extends SpriteSource> codec) {
    }
}
