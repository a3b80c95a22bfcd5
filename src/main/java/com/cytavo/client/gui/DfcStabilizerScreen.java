/*
 * Panel for a DFC stabilizer with one field for its watts setting, bars for that setting and for
 * stored power, and extra strips while it is active. A right-click on the save area clamps the
 * field to 1..100 and, outside the shared cooldown, sends it as action 0.
 */
package com.cytavo.client.gui;

import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.cytavo.inventory.container.DfcStabilizerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class DfcStabilizerScreen extends DfcScreen<DfcStabilizerMenu> {
	private EditBox watts;

	public DfcStabilizerScreen(DfcStabilizerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 170, "cytavo:textures/gui/dfc/gui_stabilizer.png");
	}

	@Override
	protected void init() {
		super.init();
		watts = field(60, 62, 24, 10, 3, 0xFF148EC2,
			Integer.toString(menu.blockEntity().watts), "gui.cytavo.dfc.watts");
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mx, int my, float partial) {
		super.extractBackground(graphics, mx, my, partial);
		focus(graphics, watts, 53, 58, 192, 0, 32, 14);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mx, int my) {
		DfcStabilizerBlockEntity machine = menu.blockEntity();
		// The watts bar spans 35 px at 100, so 50 watts gives 17 px.
		int rate = scaled(machine.watts, 100D, 35);
		int power = scaled(machine.power, machine.getMaxPower(), 52);
		blit(graphics, 81, 52 - rate, 176, 87 - rate, 4, rate);
		blit(graphics, 13, 73 - power, 176, 52 - power, 16, power);
		// The two strips appear only while the machine reports itself active.
		if (machine.dfc$active()) {
			blit(graphics, 43, 33, 0, 170, 25, 2);
			blit(graphics, 149, 33, 176, 87, 80, 3);
		}
		if (saveCooldown > 0)
			blit(graphics, 115, 56, 192, 14, 18, 18);
		drawElectricityInfo(graphics, mx, my, 13, 20, 16, 52,
			machine.power, machine.getMaxPower());
		super.extractLabels(graphics, mx, my);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
		if (event.button() == 1
			&& checkClick((int) event.x(), (int) event.y(), 115, 55, 18, 18)) {
			// Runs before the cooldown check, so the field is normalized even when nothing is
			// sent.
			Integer value = watts(watts);
			if (saveCooldown == 0 && value != null) {
				send(0, value);
				saveCooldown = 20;
				playClick();
			}
			// The click is consumed whether or not a packet went out.
			return true;
		}
		return super.mouseClicked(event, twice);
	}
}
