// Stand-in for the host mod (com.hbm): com.hbm.client.render.TextRenderTypes, written from the addon's callers.
package com.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.FormattedCharSequence;

/** Text drawn with extra render types. */
public final class TextRenderTypes {
    private TextRenderTypes() {
    }

    /** Submits the text drawn additively. */
    public static void submitAdditive(SubmitNodeCollector collector, PoseStack pose, Font font, FormattedCharSequence text,
            int color, int light) {
    }
}
