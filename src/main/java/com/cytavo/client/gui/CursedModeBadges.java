/*
 * Draws a row of 24x8 badges from one shared texture, one for each active client-side mode, placed
 * after the badges counted in the native flags. Each drawn badge moves x on by 26 pixels, so the
 * order of the checks below sets the left-to-right order on screen.
 */
package com.cytavo.client.gui;

import com.hbm.config.ModeStatus;
import com.cytavo.client.SeismicClientState;
import com.cytavo.handler.cataclysm.CataclysmClientState;
import com.cytavo.world.CursedWorldClientConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class CursedModeBadges {
    public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/badges.png");

    private CursedModeBadges() {
    }

    public static void extract(GuiGraphicsExtractor graphics) {
        int nativeFlags = ModeStatus.clientBadges;
        // Starts past the native badges: each set bit among the low four flags takes 26 pixels, so
        // flags 0b0101 give x = 2 + 2 * 26 = 54.
        int x = 2 + Integer.bitCount(nativeFlags & 0x0f) * 26;
        boolean schizo = CursedWorldClientConfig.schizoMode();
        boolean structural = SeismicClientState.automatic();
        // Needs native flag 8 as well as both of these modes.
        boolean mode128 = (nativeFlags & 8) != 0 && schizo && structural;
        boolean cataclysm = CataclysmClientState.enabled();
        if (schizo) {
            draw(graphics, x, 0, 0);
            x += 26;
        }
        if (structural) {
            draw(graphics, x, 24, 0);
            x += 26;
        }
        if (mode128) {
            draw(graphics, x, 0, 8);
            x += 26;
        }
        if (cataclysm) {
            draw(graphics, x, 48, 0);
            x += 26;
        }
        // Combined badge, drawn last, so x needs no further advance.
        if (mode128 && cataclysm) draw(graphics, x, 24, 8);
    }

    private static void draw(GuiGraphicsExtractor graphics, int x, int u, int v) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, 2, u, v, 24, 8, 256, 256);
    }
}
