/*
 * Reads the chamber entity through its DfcCore accessors every frame and draws everything in
 * extractLabels: both tanks with their tooltips, two needle dials with hover boxes, half-size
 * readouts and one centred warning. The screen only shows state and sends nothing. The texture
 * path and size go to DfcScreen, which provides the info hover helper used here.
 */
package com.cytavo.client.gui;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.util.NumberFormatter;
import com.cytavo.blockentity.machine.dfc.DfcCore;
import com.cytavo.inventory.container.DfcCoreMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Core panel: both fuel tanks, the catalyst and core slots, a temperature dial scaled to the
 * catalysts' melting point and an energy dial scaled to the core's nominal store. A dial whose
 * value runs past its scale stops at the core's jittering dial maximum. Below them the
 * stabilization, the potential gain, and the detonation or collapse warnings.
 */
public final class DfcCoreScreen extends DfcScreen<DfcCoreMenu> {
	/** Contained energy that fills the energy dial: the core's nominal store. */
	private static final double NOMINAL_ENERGY = 10_000D;
	/** Ticks of a full detonation charge, as the core counts them. */
	private static final int DETONATION_TICKS = 600;
	/** The dials sweep 270 degrees clockwise from the lower left. */
	private static final double DIAL_START = Math.toRadians(135D);
	private static final double DIAL_SWEEP = Math.toRadians(270D);

	public DfcCoreScreen(DfcCoreMenu menu, Inventory inventory, Component title) {
		// The 176 by 204 panel and the texture path go to DfcScreen.
		super(menu, inventory, title, 176, 204, "cytavo:textures/gui/dfc/gui_core.png");
		// The player inventory starts at y 122.
		inventoryLabelY = 111;
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mx, int my) {
		DfcChamberBlockEntity machine = menu.blockEntity();
		// This is a plain assignment, so the chamber entity type already is a DfcCore, and the
		// local only gives its accessors a shorter name.
		DfcCore core = machine;
		// Each tank's bar and tooltip share one 16 by 86 rectangle, tank 0 on the left and tank 1
		// on the right.
		drawFluidBar(graphics, 8, 6, 16, 86, machine.tanks[0]);
		drawFluidBar(graphics, 152, 6, 16, 86, machine.tanks[1]);
		drawFluidGaugeInfo(graphics, mx, my, 8, 6, 16, 86, machine.tanks[0]);
		drawFluidGaugeInfo(graphics, mx, my, 152, 6, 16, 86, machine.tanks[1]);

		double temperature = core.dfc$temperature();
		int melting = core.dfc$meltingPoint();
		// Temperature 1500 against a melting point of 3000 gives 0.5, so the needle points
		// straight up. A melting point of 0 makes the value non-finite, and dial then shows it at
		// maximum. The needle turns red once the temperature reaches the melting point.
		dial(graphics, 52, 30, temperature / melting, core.dfc$dialMaximum(),
			temperature >= melting ? 0xFFFF3333 : 0xFFFFAA00);
		// 5000 contained energy gives 0.5 of the 10000 scale.
		dial(graphics, 124, 30, core.dfc$containedEnergy() / NOMINAL_ENERGY, core.dfc$dialMaximum(), 0xFF4EB3DB);
		// The 40 by 40 hover box at (32, 10) is centred on the temperature dial at (52, 30); the
		// energy box at (104, 10) is centred on (124, 30).
		info(graphics, mx, my, 32, 10, 40, 40, "gui.cytavo.dfc.core.temperature",
			String.format("%.0f", temperature), Integer.toString(melting));
		info(graphics, mx, my, 104, 10, 40, 40, "gui.cytavo.dfc.core.energy",
			NumberFormatter.formatCompact((long) core.dfc$containedEnergy()),
			NumberFormatter.formatCompact((long) core.dfc$expellingEnergy()));

		small(graphics, Component.translatable("gui.cytavo.dfc.core.temperature.short", String.format("%.0f", temperature)), 28, 54, 0xFFFFAA00);
		small(graphics, Component.translatable("gui.cytavo.dfc.core.melting", Integer.toString(melting)), 28, 60, 0xFF777777);
		small(graphics, Component.translatable("gui.cytavo.dfc.core.energy.short",
			NumberFormatter.formatCompact((long) core.dfc$containedEnergy())), 100, 54, 0xFF4EB3DB);
		small(graphics, Component.translatable("gui.cytavo.dfc.core.expelling",
			NumberFormatter.formatCompact((long) core.dfc$expellingEnergy())), 100, 60, 0xFFD84EDB);
		small(graphics, Component.translatable("gui.cytavo.dfc.core.stabilization",
			String.format("%.2f", core.dfc$stabilization()), core.dfc$lastStabilizers()), 28, 70, 0xFF5BBC00);
		small(graphics, Component.translatable("gui.cytavo.dfc.core.absorbers", core.dfc$absorberCount()), 28, 76, 0xFF5BBC00);
		small(graphics, Component.translatable("gui.cytavo.dfc.core.potential",
			String.format("%.2f", core.dfc$potentialGain())), 100, 70, 0xFFD8D84E);
		small(graphics, Component.translatable("gui.cytavo.dfc.core.pulsers", core.dfc$pulserCount()), 100, 76, 0xFF777777);

		// Warnings, most severe first.
		Component warning = null;
		// Only the first matching warning is shown. In a detonation, the time left is max(0, 600 -
		// ticks) / 20 seconds, so 400 ticks shows 10.0. A collapse value of 0.25 shows as 25.
		if (core.dfc$finalPhase())
			warning = Component.translatable("gui.cytavo.dfc.core.final_phase");
		else if (core.dfc$collapsing() > 0D)
			warning = Component.translatable("gui.cytavo.dfc.core.collapsing", String.format("%.0f", core.dfc$collapsing() * 100D));
		else if (core.dfc$detonation())
			warning = Component.translatable("gui.cytavo.dfc.core.detonation",
				String.format("%.1f", Math.max(0, DETONATION_TICKS - core.dfc$detonationTicks()) / 20F));
		else if (!core.dfc$hasCatalysts())
			warning = Component.translatable("gui.cytavo.dfc.core.no_catalysts");
		// The warning is centred on x 88, half of the 176 px panel.
		if (warning != null)
			graphics.text(font, warning, 88 - font.width(warning) / 2, 96, 0xFFFF3333, false);
		// Called last, so the parent's labels are drawn over these readouts.
		super.extractLabels(graphics, mx, my);
	}

	/**
	 * Draws a needle from (x, y), the dial's centre. The needle sweeps over the dial by value, a
	 * fraction of the dial's scale, but stops at maximum.
	 */
	private static void dial(GuiGraphicsExtractor graphics, int x, int y, double value, double maximum, int color) {
		// Negative values stop at 0. Because maximum comes from the core and may be above 1, the
		// needle can swing past the 270 degree sweep. A NaN or infinite value is drawn at maximum.
		double fraction = Double.isFinite(value) ? Math.clamp(value, 0D, maximum) : maximum;
		double angle = DIAL_START + DIAL_SWEEP * fraction;
		// The needle is 16 px long from the dial's centre.
		NodeDraw.line(graphics, x, y, x + (float) Math.cos(angle) * 16F, y + (float) Math.sin(angle) * 16F, 1F, color);
	}

	/** Half-size text, so two columns of readouts fit between the tanks and the slots. */
	private void small(GuiGraphicsExtractor graphics, Component text, int x, int y, int color) {
		NodeDraw.text(graphics, font, text, x, y, 0.5F, color);
	}
}
