// Stand-in for the host mod (com.hbm): com.hbm.client.render.BobbleFigures, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.blocks.generic.BobbleBlock;

import java.util.HashMap;
import java.util.Map;

/** Figures drawn for each bobblehead kind. */
public final class BobbleFigures {
    /** Leaves every part as modelled. */
    public static final BobbleRenderer.Posing NO_POSE = (_, _) -> {
    };
    private static final Map<BobbleBlock.Bobble, BobbleRenderer.Figure> FIGURES = new HashMap<>();

    private BobbleFigures() {
    }

    public static void register(BobbleBlock.Bobble bobble, BobbleRenderer.Figure figure) {
        FIGURES.put(bobble, figure);
    }
}
