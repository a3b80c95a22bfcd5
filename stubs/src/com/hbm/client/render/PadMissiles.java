// Stand-in for the host mod (com.hbm): com.hbm.client.render.PadMissiles, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.render.loader.HFRWavefrontObject;

import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.Item;

/** The missiles drawn on launch pads, by item. Mixin target (fill). */
public final class PadMissiles {
    private PadMissiles() {
    }

    private static void fill(Map<Item, Missile> out) {
    }

    /** Mesh, render type and scale of a pad missile. */
    public record Missile(HFRWavefrontObject mesh, RenderType renderType, float scale) {
    }
}
