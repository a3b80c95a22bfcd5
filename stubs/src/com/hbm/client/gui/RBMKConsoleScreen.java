// Stand-in for the host mod (com.hbm): com.hbm.client.gui.RBMKConsoleScreen, written from the addon's callers.
package com.hbm.client.gui;

import com.hbm.blockentity.machine.rbmk.RBMKConsoleBlockEntity;
import com.hbm.inventory.container.RBMKConsoleMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The RBMK console. Mixin target (pressAz5 stores lastPress; extractLabels). */
public class RBMKConsoleScreen extends InfoContainerScreen<RBMKConsoleMenu> {
    private long lastPress;

    public RBMKConsoleScreen(RBMKConsoleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 244, 172);
    }

    /** The AZ-5 button: true when the press is taken (not within the cooldown). */
    private boolean pressAz5(RBMKConsoleBlockEntity console) {
        long now = System.currentTimeMillis();
        if (now - lastPress < 1000L) return false;
        lastPress = now;
        return true;
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }
}
