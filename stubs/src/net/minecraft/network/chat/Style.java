// Stand-in for Minecraft: net.minecraft.network.chat.Style, written from the addon's callers.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** How a text looks: colour (0xRRGGBB or unset), bold and font. */
public record Style(Integer color, Boolean bold, FontDescription font) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(ChatFormatting formatting) {
        return formatting == null ? this : new Style(formatting.getColor(), bold, font);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, font);
    }

    public Style withFont(FontDescription font) {
        return new Style(color, bold, font);
    }

    /** RESET clears the style, a colour sets the colour, BOLD sets bold. */
    public Style applyFormat(ChatFormatting formatting) {
        if (formatting == ChatFormatting.RESET) return EMPTY;
        if (formatting == ChatFormatting.BOLD) return withBold(true);
        // Other formats, such as ITALIC, fall through to withColor here. The game's Style sets
        // their own flag for them instead and leaves the colour as it was.
        return withColor(formatting);
    }
}
