/*
 * Creates the four preset boxes in init from the emitter's stored pulses; the background draws
 * their focus frames, and the labels draw the lamps, switch, save cooldown icon and delivery
 * totals. Clicks become DfcScreen sends: action 0 with the preset index selects a preset, actions
 * 1 to 4 carry a preset's new value, and action 5 toggles power. pulse and pulseText convert
 * between typed text and a long value. saveCooldown, a DfcScreen field, is set to 20 after each
 * save and blocks another save while above zero.
 */
package com.cytavo.client.gui;

import com.hbm.util.NumberFormatter;
import com.cytavo.blockentity.machine.dfc.CreativeEmitterBlockEntity;
import com.cytavo.inventory.container.DfcCreativeEmitterMenu;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Creative emitter panel: four pulse presets, each typed with an optional SI suffix and saved by
 * right-clicking its save button, a selector lamp per preset, the power switch and the last
 * delivery readout.
 */
public final class DfcCreativeEmitterScreen extends DfcScreen<DfcCreativeEmitterMenu> {
	/** Rows of the four presets start here, ROW px apart. */
	private static final int TOP = 17;
	private static final int ROW = 15;
	/**
	 * Index i lines up with machine.pulses[i], machine.selected and send action 1 + i.
	 */
	private final EditBox[] presets = new EditBox[4];

	public DfcCreativeEmitterScreen(DfcCreativeEmitterMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 170, "cytavo:textures/gui/dfc/gui_creative_emitter.png");
		// The inventory caption sits at y 77 on this 176 by 170 panel.
		inventoryLabelY = 77;
	}

	@Override
	protected void init() {
		super.init();
		CreativeEmitterBlockEntity machine = menu.blockEntity();
		// 20 characters hold any long in plain digits.
		for (int i = 0; i < presets.length; i++)
			presets[i] = field(30, TOP + 2 + i * ROW, 60, 10, 20, 0xFFFF5555,
				pulseText(machine.pulses[i]), "gui.cytavo.dfc.preset");
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mx, int my, float partial) {
		super.extractBackground(graphics, mx, my, partial);
		// Each 68 by 14 frame, from sheet position (176, 0), sits 4 px left of and 2 px above its
		// box.
		for (int i = 0; i < presets.length; i++)
			focus(graphics, presets[i], 26, TOP + i * ROW, 176, 0, 68, 14);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mx, int my) {
		CreativeEmitterBlockEntity machine = menu.blockEntity();
		for (int i = 0; i < presets.length; i++) {
			int y = TOP + i * ROW;
			// The selected preset's lamp is lit, and only while the emitter is on does it fire.
			if (machine.selected == i)
				blit(graphics, 10, y + 2, machine.isOn ? 176 : 186, 14, 10, 10);
			// Hovering a lamp shows that preset's stored value in compact form.
			info(graphics, mx, my, 10, y + 2, 10, 10, "gui.cytavo.dfc.preset.select",
				NumberFormatter.formatCompact(machine.pulses[i]));
		}
		if (machine.isOn)
			blit(graphics, 133, 34, 176, 24, 18, 18);
		// The icon stays lit over the save area while the cooldown blocks saves.
		if (saveCooldown > 0)
			blit(graphics, 105, 34, 194, 24, 18, 18);
		info(graphics, mx, my, 133, 34, 18, 18,
			machine.isOn ? "gui.cytavo.dfc.switch.on" : "gui.cytavo.dfc.switch.off");
		label(graphics, "gui.cytavo.dfc.accepted", machine.accepted, 60, 0xFF4EB3DB);
		label(graphics, "gui.cytavo.dfc.dissipated", machine.dissipated, 68, 0xFFD84EDB);
		super.extractLabels(graphics, mx, my);
	}

	private void label(GuiGraphicsExtractor graphics, String key, long value, int y, int color) {
		Component text = Component.translatable(key, NumberFormatter.formatCompact(value));
		// Right-aligned so the text ends at x 168, 8 px from the panel's right edge.
		graphics.text(font, text, 168 - font.width(text), y, color, false);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
		int x = (int) event.x(), y = (int) event.y();
		for (int i = 0; i < presets.length; i++) {
			int row = TOP + i * ROW;
			// For preset 2 the lamp spans y 51 to 60, and a left click there sends action 0 with
			// value 2 to select it.
			if (event.button() == 0 && checkClick(x, y, 10, row + 2, 10, 10)) {
				send(0, i);
				playClick();
				return true;
			}
			// Only a right click on the 12 px save button saves; a left click there falls through
			// to the parent.
			if (event.button() == 1 && checkClick(x, y, 95, row, 12, 12)) {
				save(i);
				return true;
			}
		}
		if (event.button() == 0 && checkClick(x, y, 133, 34, 18, 18)) {
			// Value 0 is ignored; action 5 toggles the switch from the server's state.
			send(5, 0);
			playClick();
			return true;
		}
		return super.mouseClicked(event, twice);
	}

	/**
	 * Sends preset i as typed. Text that is not a whole non-negative number (after its suffix) is
	 * refused with the invalid click and nothing is sent; an accepted value is written back in its
	 * shortest form.
	 */
	private void save(int i) {
		// During cooldown a save does nothing at all, not even the invalid sound.
		if (saveCooldown > 0) return;
		long value;
		try {
			// Both exception types lead to the same result: the invalid sound, with the box left
			// as typed.
			value = pulse(presets[i].getValue());
		} catch (NumberFormatException | ArithmeticException invalid) {
			minecraft.getSoundManager().play(SimpleSoundInstance.forUI(CursedSounds.CLICK_INVALID.get(), 1F));
			return;
		}
		// Writing back the shortest form shows the user how the value was read.
		presets[i].setValue(pulseText(value));
		// Preset 0 becomes action 1 and preset 3 action 4, leaving action 5 for the switch.
		send(1 + i, value);
		saveCooldown = 20;
		playClick();
	}
}
