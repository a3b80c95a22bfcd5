// Stand-in for Minecraft: net.minecraft.world.item.DyeColor, written from the addon's callers.
package net.minecraft.world.item;

/** The sixteen dye colours in their vanilla order, each with its texture colour (opaque ARGB). */
public enum DyeColor {
    WHITE(0xF9FFFE),
    ORANGE(0xF9801D),
    MAGENTA(0xC74EBD),
    LIGHT_BLUE(0x3AB3DA),
    YELLOW(0xFED83D),
    LIME(0x80C71F),
    PINK(0xF38BAA),
    GRAY(0x474F52),
    LIGHT_GRAY(0x9D9D97),
    CYAN(0x169C9C),
    PURPLE(0x8932B8),
    BLUE(0x3C44AA),
    BROWN(0x835432),
    GREEN(0x5E7C16),
    RED(0xB02E26),
    BLACK(0x1D1D21);

    private final int textureDiffuseColor;

    DyeColor(int rgb) {
        this.textureDiffuseColor = 0xFF000000 | rgb;
    }

    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }

    /** The colour's id (its place in the vanilla order, 0 to 15). */
    public int getId() {
        return ordinal();
    }

    /** The colour of the id; an unknown id gives WHITE. */
    public static DyeColor byId(int id) {
        DyeColor[] colors = values();
        return id >= 0 && id < colors.length ? colors[id] : WHITE;
    }
}
