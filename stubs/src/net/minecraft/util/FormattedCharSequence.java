// Stand-in for Minecraft: net.minecraft.util.FormattedCharSequence, written from the addon's callers.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Text laid out for drawing, handed out one code point at a time. */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    /** The code points of {@code text}, all in one style. */
    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                // A lone surrogate is passed on as it stands; the game's version hands on U+FFFD
                // instead.
                int codePoint = text.codePointAt(i);
                if (!sink.accept(i, style, codePoint)) return false;
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }
}
