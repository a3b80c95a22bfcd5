// Stand-in for the host mod (com.hbm): com.hbm.interfaces.LookOverlay, written from the addon's callers.
package com.hbm.interfaces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** The look overlay being built: a title (with colours) and coloured rows. */
public final class LookOverlay {
    private static final int DEFAULT_COLOR = 0xFFFFFF;

    private record Row(Component text, int color) {
    }

    private @Nullable Component title;
    private int titleColor = 0xFFFF00;
    private int titleShadow = 0x404000;
    private final List<Row> rows = new ArrayList<>();

    public LookOverlay title(Component title) {
        this.title = title;
        return this;
    }

    public LookOverlay title(Component title, int color, int shadow) {
        this.title = title;
        this.titleColor = color;
        this.titleShadow = shadow;
        return this;
    }

    public LookOverlay row(Component text) {
        return row(text, DEFAULT_COLOR);
    }

    public LookOverlay row(Component text, int color) {
        rows.add(new Row(text, color));
        return this;
    }
}
