/*
 * Lets the user edit a control panel's four edge offsets, its height and its tilt angle with six
 * sliders, and draws a preview of the result. The pending array holds the edited values. Each
 * slider change writes one entry and calls apply. apply checks all six values against the panel
 * and writes them to it only if the check passes. A failed check stores the failure, makes
 * canClose return false and shows error text. The preview is drawn from the panel's stored
 * geometry, so after a rejected edit it still shows the last accepted shape.
 */
package com.cytavo.client.gui;

import com.cytavo.control.ControlPanel;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.PanelFormatException;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Control panel shell dimensions and transformation sliders. */
final class PanelResizePage implements PanelPage {
	private final ControlPanelScreen screen;
	/**
	 * Order is a, b, c, d offsets, then height, then angle in radians. It is filled from the
	 * panel, so the sliders left untouched still pass the stored values when apply sends all six.
	 */
	private final float[] pending;
	/**
	 * False only after the last apply failed validation. It starts true because the starting
	 * values come from the panel.
	 */
	private boolean valid = true;
	/**
	 * Failure from the last rejected validation; apply clears it on success.
	 */
	private EditOutcome.@Nullable Failure problem;

	PanelResizePage(ControlPanelScreen screen) {
		this.screen = screen;
		ControlPanel panel = screen.panel();
		// This order must match the keys array in init and the argument mapping in apply.
		pending = new float[]{panel.aOffset(), panel.bOffset(), panel.cOffset(), panel.dOffset(), panel.height(), panel.angle()};
	}

	@Override
	public void init() {
		screen.button("gui.cytavo.control.nodes.back", 7, 13, 30, 20, screen::pop);
		String[] keys = {"a", "b", "c", "d", "height", "angle"};
		for (int index = 0; index < 6; index++) {
			int field = index;
			// Sliders show the angle in degrees and the other values as a percentage of their
			// fraction, so an offset of 0.25 starts at 25. The slider is integral, so it reports
			// whole numbers only.
			double initial = index == 5 ? Math.toDegrees(pending[index]) : pending[index] * 100F;
			// The four offset sliders sit at y 47, 67, 87 and 107, while height and angle sit at
			// 194 and 214. The angle ranges from -45 to 45 and the others from 0 to 100.
			screen.widget(new PanelSlider(screen, "gui.cytavo.panel.resize." + keys[index], 146, index < 4 ? 47 + index * 20 : 194 + (index - 4) * 20, 80,
					index == 5 ? -45D : 0D, index == 5 ? 45D : 100D, initial, true, number -> {
						// Converts back to stored units, so 25 becomes 0.25 and degrees become
						// radians. field is a copy of index because the lambda needs an
						// effectively final variable.
						pending[field] = field == 5 ? (float) Math.toRadians(number) : (float) (number / 100D);
						apply();
					}));
		}
	}

	private void apply() {
		try {
			// validateGeometry takes height and angle first, then a to d, which is not the order
			// of pending. Checking before setGeometry keeps rejected geometry off the panel.
			screen.panel().validateGeometry(pending[4], pending[5], pending[0], pending[1], pending[2], pending[3]);
			valid = true;
		} catch (PanelFormatException invalid) {
			this.valid = false;
			this.problem = invalid.outcome();
			// Returning here leaves the panel at its last accepted geometry.
			return;
		}
		this.problem = null;
		ControlPanel panel = screen.panel();
		panel.setGeometry(pending[4], pending[5], pending[0], pending[1], pending[2], pending[3]);
	}

	@Override
	public boolean canClose() {
		return valid;
	}

	@Override
	public void background(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Draws the shared base, then a 120 by 256 slice of the grid texture at the page origin,
		// then the full overlay on top.
		screen.base(graphics, ControlPanelScreen.BASE);
		graphics.blit(RenderPipelines.GUI_TEXTURED, Identifier.parse("cytavo:textures/gui/control_panel/gui_resize_grid.png"),
				screen.left(), screen.top(), 0F, 0F, 120, 256, 256, 256);
		screen.base(graphics, Identifier.parse("cytavo:textures/gui/control_panel/resize_grids.png"));
	}

	@Override
	public void foreground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (problem != null)
			graphics.text(screen.fontRenderer(), Component.translatable(problem.error().translationKey(), problem.path().displayValue()),
					screen.left() + 7, screen.top() + 237, 0xFFAA0000, false);
		ControlPanel panel = screen.panel();
		// The top view box spans 38 to 111 across and 56 to 129 down, so it is 73 pixels each way.
		// The side view starts at y 145.
		float minX = 38F;
		float maxX = 111F;
		float minY = 56F;
		float maxY = 129F;
		float sideY = 145F;
		float size = maxX - minX;
		// Pixel heights of the slope at the a edge and at the 1 - c edge, truncated and reduced by
		// one, using the negated angle. For example, a slope value of 0.5 gives (int)(73 × 0.5 -
		// 1) = 35.
		float h0 = (int) (size * ControlPanel.getSlopeHeightFromZ(panel.aOffset(), panel.height(), -panel.angle()) - 1F);
		float h1 = (int) (size * ControlPanel.getSlopeHeightFromZ(1F-panel.cOffset(), panel.height(), -panel.angle()) - 1F);
		// Each offset moves one edge inward: d from the left, b from the right, a from the top, c
		// from the bottom. With d = 0.1, left = 38 + 7.3 = 45.3.
		float left = minX + panel.dOffset() * size;
		float right = maxX - panel.bOffset() * size;
		float top = minY + panel.aOffset() * size;
		float bottom = maxY - panel.cOffset() * size;
		graphics.pose().pushMatrix();
		// After this translation, every coordinate below is relative to the page's top-left
		// corner.
		graphics.pose().translate(screen.left(), screen.top());
		// The top (a) edge is red, the bottom (c) edge is green, and the sides are white.
		rectangle(graphics, left, top, right - left, 1F, 0xFFFF3333);
		rectangle(graphics, right - 1F, top, 1F, bottom - top, 0xFFFFFFFF);
		rectangle(graphics, left, bottom - 1F, right - left, 1F, 0xFF33FF33);
		rectangle(graphics, left, top, 1F, bottom - top, 0xFFFFFFFF);
		// The side view reuses left and right for the a and c positions along the horizontal axis.
		left = minX + panel.aOffset() * size;
		right = maxX - panel.cOffset() * size;
		// The bars rise from the baseline at sideY + size = 218: green at the c edge with height
		// h1, red at the a edge with height h0.
		rectangle(graphics, right - 1F, sideY + size - h1, 1F, h1, 0xFF33FF33);
		rectangle(graphics, left, 218F, right - left, 1F, 0xFFFFFFFF);
		rectangle(graphics, left, sideY + size - h0, 1F, h0, 0xFFFF3333);
		float dx = right - left;
		float dy = h0 - h1;
		graphics.pose().pushMatrix();
		// Draws the slope line from the top of the red bar to the top of the green bar. It rotates
		// a one-pixel-wide fill by atan2(dy, dx) and stretches it along x to the hypot length. The
		// fill spans y -1 to 2, so the line is three pixels thick.
		graphics.pose().translate(left, sideY + size - h0).rotate((float) Math.atan2(dy, dx)).scale((float) Math.hypot(dx, dy), 1F);
		graphics.fill(0, -1, 1, 2, 0xFFFFFFFF);
		graphics.pose().popMatrix();
		graphics.pose().popMatrix();

		if (!valid)
			graphics.text(screen.fontRenderer(), Component.translatable("gui.cytavo.panel.invalid_geometry"), screen.left() + 8, screen.top() + 240, 0xFFAA0000, false);
	}

	/**
	 * Fills a unit square that is translated and scaled, so fractional float positions and sizes
	 * can be drawn, which the integer fill arguments cannot express.
	 */
	private static void rectangle(GuiGraphicsExtractor graphics, float x, float y, float width, float height, int color) {
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y).scale(width, height);
		graphics.fill(0, 0, 1, 1, color);
		graphics.pose().popMatrix();
	}
}
