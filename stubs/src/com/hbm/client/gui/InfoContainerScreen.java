// Stand-in for the host mod (com.hbm): com.hbm.client.gui.InfoContainerScreen, written from the addon's callers.
package com.hbm.client.gui;

import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.util.TooltipStyle;
import com.cytavo.client.FuzzyTankWidgets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * Base of the host's machine screens: gauges, bars and info panels with tooltips. Mixin target
 * (the addon adds FuzzyTankWidgets, plain here; drawFluidGaugeInfo's second List.add is the
 * amount line).
 */
public abstract class InfoContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> implements FuzzyTankWidgets {
    protected InfoContainerScreen(T menu, Inventory inventory, Component title, int width, int height) {
        super(menu, inventory, title, width, height);
    }

    /** Whether the mouse is over the box at (x, y) of size w x h, relative to the screen. */
    protected boolean checkClick(int mouseX, int mouseY, int x, int y, int w, int h) {
        return mouseX >= leftPos + x && mouseX < leftPos + x + w && mouseY >= topPos + y && mouseY < topPos + y + h;
    }

    /** The x, relative to the screen, that the title is centred on. */
    protected int titleCenterX() {
        return imageWidth / 2;
    }

    /** Plays the button click sound. */
    protected static void playClick() {
    }

    /** The translated lines of the keys. */
    protected static List<Component> resolveLines(String[] keys) {
        List<Component> lines = new ArrayList<>(keys.length);
        for (String key : keys) lines.add(Component.translatable(key));
        return lines;
    }

    /** The translated text of one key, one entry per line. */
    protected static List<Component> lineArray(String key) {
        return TooltipStyle.lines(Component.translatable(key));
    }

    protected void drawElectricityInfo(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int x, int y, int w, int h,
            long power, long maxPower) {
    }

    protected void drawFluidGaugeInfo(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int x, int y, int w, int h,
            FluidTankNTM tank) {
        if (checkClick(mouseX, mouseY, x, y, w, h)) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal(String.valueOf(tank.getTankType())));
            lines.add(Component.literal(tank.getFill() + "/" + tank.getMaxFill() + "mB"));
        }
    }

    /** A vertical fluid bar. */
    protected void drawFluidBar(GuiGraphicsExtractor graphics, int x, int y, int w, int h, FluidTankNTM tank) {
    }

    /** A horizontal fluid bar. */
    protected void drawFluidBarH(GuiGraphicsExtractor graphics, int x, int y, int w, int h, FluidTankNTM tank) {
    }

    /** An info panel icon of the given kind. */
    protected void drawInfoPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int kind) {
    }

    protected void drawCustomInfoStat(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int x, int y, int w, int h,
            List<Component> lines) {
    }

    /** The tooltip is drawn at (tx, ty) instead of the mouse. */
    protected void drawCustomInfoStat(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int x, int y, int w, int h,
            int tx, int ty, List<Component> lines) {
    }

    @Override
    public void fuzzy$tank(int x, int y, int w, int h, @Nullable Fluid fluid) {
    }
}
