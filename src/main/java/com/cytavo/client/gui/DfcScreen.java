/*
 * Shared base for the DFC panels: draws the 256x256 texture sheet as background, offers blits from
 * that sheet, builds borderless edit boxes and sends DfcSettingsPayload messages tagged with the
 * menu's container id. Subclasses set saveCooldown after a send, and it counts down once per
 * containerTick, so it both throttles resends and drives the save indicator. Static helpers turn
 * field text into numbers and format pulse values.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.packet.PacketWire;
import com.cytavo.packet.DfcSettingsPayload;

import java.math.BigDecimal;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import org.jspecify.annotations.Nullable;

/** Common rendering and packet plumbing for DFC machine panels. */
abstract class DfcScreen<T extends BlockEntityMenu<?>> extends InfoContainerScreen<T> {
	final Identifier texture;
	int saveCooldown;

	DfcScreen(T menu, Inventory inventory, Component title,
			  int width, int height, String texture) {
		super(menu, inventory, title, width, height);
		this.texture = Identifier.parse(texture);
	}

	@Override
	public void containerTick() {
		super.containerTick();
		if (saveCooldown > 0)
			saveCooldown--;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int x, int y, float partial) {
		super.extractBackground(graphics, x, y, partial);
		graphics.blit(RenderPipelines.GUI_TEXTURED, texture,
			leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
	}

	final void blit(GuiGraphicsExtractor graphics, int x, int y,
					int u, int v, int width, int height) {
		// Bars with zero width or height draw nothing; coordinates are used as given, unlike field
		// and focus, which add leftPos and topPos.
		if (width <= 0 || height <= 0)
			return;
		graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y,
			u, v, width, height, 256, 256);
	}

	final EditBox field(int x, int y, int width, int height, int length,
						int color, String value, String key) {
		// Offsets by leftPos and topPos, so it must run after super.init has set them.
		EditBox box = new EditBox(font, leftPos + x, topPos + y, width, height,
			Component.translatable(key));
		box.setBordered(false);
		box.setMaxLength(length);
		box.setTextColor(color);
		box.setTextColorUneditable(color);
		box.setValue(value);
		return addRenderableWidget(box);
	}

	final void focus(GuiGraphicsExtractor graphics, EditBox field,
					 int x, int y, int u, int v, int width, int height) {
		if (field.isFocused()) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, texture,
				leftPos + x, topPos + y, u, v, width, height, 256, 256);
		}
	}

	final void send(int action, long integer, double decimal, String text) {
		// Carries the container id so the payload is tied to this open menu.
		PacketWire.sendToServer(new DfcSettingsPayload(menu.containerId,
			action, integer, decimal, text));
	}

	final void send(int action, long integer) {
		send(action, integer, 0D, "");
	}

	final void info(GuiGraphicsExtractor graphics, int mx, int my, int x, int y, int width, int height,
					String key, Object... arguments) {
		drawCustomInfoStat(graphics, mx, my, x, y, width, height,
			List.of(Component.translatable(key, arguments)));
	}

	static int scaled(double value, double maximum, int length) {
		// The ratio is clamped to 0..1, then truncated: 5E10 of 1E11 over 52 gives 26; overfull
		// values fill the whole length and negatives give 0.
		return (int) (Math.clamp(value / maximum, 0D, 1D) * length);
	}

	static @Nullable Integer positive(EditBox field) {
		try {
			int value = Integer.parseInt(field.getValue());
			// Null for text that is not an int, overflows, or is zero or negative.
			return value > 0 ? value : null;
		} catch (NumberFormatException invalid) {
			return null;
		}
	}

	static @Nullable Integer watts(EditBox field) {
		try {
			// Out-of-range input is clamped and written back, so "250" becomes 100 and "0" becomes
			// 1; unparseable text leaves the field untouched.
			int value = Math.clamp(
				Integer.parseInt(field.getValue()), 1, 100);
			field.setValue(Integer.toString(value));
			return value;
		} catch (NumberFormatException invalid) {
			return null;
		}
	}

	/** Parses decimal text with an optional terminal k/M/G/T/P/E/Z/Y/R/Q SI suffix. */
	static long pulse(String text) {
		text = text.trim();
		if (text.isEmpty())
			throw new NumberFormatException("Empty DFC pulse");
		// The suffix index maps to powers of a thousand: "2.5k" gives 2500, and Q (index 9) scales
		// by 10^30.
		int suffix = "kMGTPEZYRQ".indexOf(text.charAt(text.length() - 1));
		BigDecimal value = new BigDecimal(suffix < 0 ? text
			: text.substring(0, text.length() - 1).trim());
		if (suffix >= 0)
			value = value.scaleByPowerOfTen(3 * (suffix + 1));
		// Fractional results such as "1.5", or values beyond long, throw ArithmeticException, not
		// NumberFormatException.
		long result = value.longValueExact();
		if (result < 0)
			throw new NumberFormatException("Negative DFC pulse");
		return result;
	}

	/**
	 * Chooses the highest SI suffix whose exact value fits in at most
	 * five characters.
	 */
	static String pulseText(long pulse) {
		final String suffix = "kMGTPE";
		long divisor = 1000000000000000000L;
		// Tries E down to k, dividing by 1000 per step: 1500000 gives "1.5M", while 1234567 is too
		// long as M or k and falls back to plain digits, as does anything under 1000.
		for (int i = suffix.length() - 1; i >= 0; i--, divisor /= 1000) {
			if (pulse < divisor)
				continue;
			String text = BigDecimal.valueOf(pulse)
				.movePointLeft(3 * (i + 1))
				.stripTrailingZeros()
				.toPlainString() + suffix.charAt(i);
			if (text.length() <= 5)
				return text;
		}
		return Long.toString(pulse);
	}
}
