// Stand-in for Minecraft: net.minecraft.client.gui.Font, written from the addon's callers.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Both widths are always 0 here; the game measures the text's glyphs.
        return 0;
    }

    public int width(Component text) {
        return 0;
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        // Always an empty list here; the game wraps the text into lines no wider than maxWidth.
        return List.of();
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text;
    }

    /** The text laid out: this font has no glyphs, so it visits none and has no bounds. */
    public PreparedText prepareText(FormattedCharSequence text, float x, float y, int color, boolean dropShadow,
            boolean includeEmpty, int backgroundColor) {
        return new PreparedText() {
            @Override
            public void visit(GlyphVisitor visitor) {
            }

            @Override
            public ScreenRectangle bounds() {
                return null;
            }
        };
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    public interface GlyphVisitor {
        default void acceptRenderable(TextRenderable renderable) {
        }
    }

    public interface PreparedText {
        void visit(GlyphVisitor visitor);

        ScreenRectangle bounds();
    }
}
