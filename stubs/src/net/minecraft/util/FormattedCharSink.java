// Stand-in for Minecraft: net.minecraft.util.FormattedCharSink, written from the addon's callers.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives the characters of a text one code point at a time; false stops. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
