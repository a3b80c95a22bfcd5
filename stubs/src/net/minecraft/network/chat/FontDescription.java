// Stand-in for Minecraft: net.minecraft.network.chat.FontDescription, written from the addon's callers.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/** The font a text is drawn with. */
public interface FontDescription {
    record Resource(Identifier id) implements FontDescription {
    }
}
