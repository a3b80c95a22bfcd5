// Stand-in for Minecraft: net.minecraft.network.chat.Component, written from the addon's callers.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/**
 * A chat text: literal text or a translation key with arguments, a style and appended
 * siblings. No language is loaded here, so a translation reads as its key with any %s / %1$s
 * in it filled from the arguments (as a server without the key's translation shows it).
 */
public interface Component {
    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    Style getStyle();

    /** The plain text of this component and its siblings. */
    String getString();

    MutableComponent copy();

    /**
     * Gives the whole text with only this component's own style, so the styles of siblings are
     * lost. The game's version keeps each part in its own style and its visual order.
     */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }
}
