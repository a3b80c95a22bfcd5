/*
 * Keeps a typed code in an edit box and sends it on clicks of the three buttons, with a click
 * sound, followed by the command. The pulser's answer comes back through the menu's
 * authenticationSerial and authentication fields. containerTick watches the serial and, after this
 * screen has sent a code, lights the answer lamp for 40 ticks. The labels pass draws the power
 * bar, the lamp, the switch and detonation buttons, and a status line with the core's countdown or
 * pulser count.
 */
package com.cytavo.client.gui;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcCore;
import com.cytavo.inventory.container.DfcPulserMenu;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Pulser panel, behind an access code. The first code entered on a pulser without one claims it;
 * after that every command is sent right behind the code, since an accepted code authorizes the
 * menu for a few ticks only.
 */
public final class DfcPulserScreen extends DfcScreen<DfcPulserMenu> {
	/** Ticks of a full detonation charge, as the core counts them. */
	private static final int DETONATION_TICKS = 600;
	/**
	 * Created by init, which carries the typed text over from the previous box when the screen is
	 * rebuilt.
	 */
	private EditBox code;
	/** The authentication serial this screen last saw, to spot a fresh answer. */
	private int serial = -1;
	/** Whether this screen has sent a code, so an answer seen is to its own attempt. */
	private boolean asked;
	/** Ticks left to show the last answer. */
	private int answer;

	public DfcPulserScreen(DfcPulserMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 170, "cytavo:textures/gui/dfc/gui_pulser.png");
		inventoryLabelY = 77;
	}

	@Override
	protected void init() {
		super.init();
		// The code is kept through a rebuild; the payload carries at most 128 characters.
		String typed = code == null ? "" : code.getValue();
		code = field(38, 21, 72, 10, 128, 0xFFFFAA00, typed, "gui.cytavo.dfc.pulser.code");
	}

	@Override
	public void containerTick() {
		super.containerTick();
		// A changed serial means a fresh answer, and the lamp is lit for 40 ticks only if this
		// screen has asked. With no change, the count falls by one each tick down to 0.
		if (menu.authenticationSerial != serial) {
			serial = menu.authenticationSerial;
			if (asked) answer = 40;
		} else if (answer > 0) answer--;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mx, int my, float partial) {
		super.extractBackground(graphics, mx, my, partial);
		focus(graphics, code, 34, 17, 176, 0, 80, 14);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mx, int my) {
		CorePulserBlockEntity machine = menu.blockEntity();
		// The bar's bottom stays at y 69 and its texture bottom at v 66, so it grows upward. A
		// filled height of 26 is drawn from y 43 and v 40.
		int power = scaled(machine.power, machine.getMaxPower(), 52);
		blit(graphics, 10, 69 - power, 176, 66 - power, 16, power);
		drawElectricityInfo(graphics, mx, my, 10, 17, 16, 52, machine.power, machine.getMaxPower());
		// The lamp beside the code box answers the last attempt: green accepted, red refused.
		if (answer > 0 && menu.authentication >= 0)
			blit(graphics, 116, 19, menu.authentication == 1 ? 176 : 186, 14, 10, 10);
		// The button at (130, 16) both claims and logs in; its tooltip says which, by whether the
		// pulser already has a code.
		info(graphics, mx, my, 130, 16, 18, 18,
			machine.codeSet ? "gui.cytavo.dfc.pulser.login" : "gui.cytavo.dfc.pulser.claim");
		// The switch and detonation buttons show their lit sprites only while the pulser is on or
		// the core is charging.
		if (machine.isOn)
			blit(graphics, 40, 40, 196, 14, 18, 18);
		info(graphics, mx, my, 40, 40, 18, 18,
			machine.isOn ? "gui.cytavo.dfc.switch.on" : "gui.cytavo.dfc.switch.off");
		// The chamber is read through its DfcCore view; with no last core, both the detonation
		// sprite and the status readout take their empty cases.
		DfcChamberBlockEntity core = machine.dfc$lastCore();
		DfcCore producer = core;
		boolean charging = producer != null && producer.dfc$detonation();
		if (charging)
			blit(graphics, 70, 40, 196, 32, 18, 18);
		info(graphics, mx, my, 70, 40, 18, 18, "gui.cytavo.dfc.pulser.detonation");
		Component state;
		int color;
		if (producer == null) {
			state = Component.translatable("gui.cytavo.dfc.pulser.no_core");
			color = 0xFF777777;
		} else if (charging) {
			// The core goes off when its count reaches 600 ticks.
			int left = Math.max(0, DETONATION_TICKS - producer.dfc$detonationTicks());
			// Seconds left, at 20 ticks a second, with one decimal: 450 ticks counted leave 150,
			// shown as 7.5. Math.max holds the count at 0 once it passes 600.
			state = Component.translatable("gui.cytavo.dfc.pulser.countdown", String.format("%.1f", left / 20F),
				producer.dfc$pulserCount());
			color = 0xFFFF3333;
		} else {
			state = Component.translatable("gui.cytavo.dfc.pulser.idle", producer.dfc$pulserCount());
			color = 0xFF5BBC00;
		}
		// The status line is centred on x 100 and drawn at y 64.
		graphics.text(font, state, 100 - font.width(state) / 2, 64, color, false);
		super.extractLabels(graphics, mx, my);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
		// Truncated to whole pixels for the checkClick boxes.
		int x = (int) event.x(), y = (int) event.y();
		// Only the left button reaches the three buttons; other buttons, and left clicks
		// elsewhere, go to the superclass.
		if (event.button() == 0) {
			CorePulserBlockEntity machine = menu.blockEntity();
			if (checkClick(x, y, 130, 16, 18, 18)) {
				// 30 claims the code on a pulser that has none; 0 only checks it.
				if (typed()) {
					send(machine.codeSet ? 0 : 30, 0, 0D, code.getValue());
					asked = true;
				}
				// The click is consumed even when the code is empty, so it never falls through to
				// the superclass.
				return true;
			}
			if (checkClick(x, y, 40, 40, 18, 18)) {
				// The value sent is the opposite of isOn: 0 switches a running pulser off, and 1
				// switches it on.
				if (authenticate()) send(1, machine.isOn ? 0 : 1);
				return true;
			}
			if (checkClick(x, y, 70, 40, 18, 18)) {
				// The detonation command goes out only after a nonempty code has been sent ahead
				// of it.
				if (authenticate()) send(2, 0);
				return true;
			}
		}
		return super.mouseClicked(event, twice);
	}

	/**
	 * All three buttons check the box through this method. An empty box plays the invalid click
	 * and stops the command; otherwise the normal click plays.
	 */
	private boolean typed() {
		// An empty code is refused by the pulser in any case.
		if (code.getValue().isEmpty()) {
			minecraft.getSoundManager().play(SimpleSoundInstance.forUI(CursedSounds.CLICK_INVALID.get(), 1F));
			return false;
		}
		playClick();
		return true;
	}

	/** Sends the code just before a command, so the command arrives while the menu is authorized. */
	private boolean authenticate() {
		if (!typed()) return false;
		// Command 0 carries the code for checking; it is sent on every command click, since an
		// accepted code does not stay valid.
		send(0, 0, 0D, code.getValue());
		asked = true;
		return true;
	}
}
