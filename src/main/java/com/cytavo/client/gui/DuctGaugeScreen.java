/*
 * Lets the player type a fluid duct gauge's maximum scale and sends it when the screen goes away.
 * init prefills the field from the block entity, and later re-inits keep the typed text. commit
 * runs from both onClose and removed but acts only the first time: it posts a
 * DuctGaugeMaximumPayload for a positive long, or plays the invalid-click sound otherwise.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.packet.PacketWire;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;
import com.cytavo.inventory.container.DuctGaugeMenu;
import com.cytavo.packet.DuctGaugeMaximumPayload;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;

public final class DuctGaugeScreen extends InfoContainerScreen<DuctGaugeMenu> {
	private EditBox field;
	private boolean closing;

	public DuctGaugeScreen(DuctGaugeMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 0, 0);
	}

	@Override
	protected void init() {
		// Read before super.init rebuilds the widgets, so a re-init keeps what was typed instead
		// of resetting to the stored maximum.
		String value = field == null
			? Long.toString(((DuctGaugeBlockEntity) menu.blockEntity()).maximum()) : field.getValue();
		super.init();
		field = new EditBox(font, width / 2 - 50, 100, 90, 20,
			Component.translatable("gui.cytavo.fluid_duct_gauge.maximum"));
		field.setMaxLength(32);
		field.setValue(value);
		// Added as a plain widget, so extractRenderState draws it explicitly.
		addWidget(field);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.text(font, Component.translatable("gui.cytavo.fluid_duct_gauge.maximum"),
			-50, 80 - topPos, 0xFFA0A0A0, false);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics,
								   int mouseX, int mouseY, float partial) {
		super.extractRenderState(graphics, mouseX, mouseY, partial);
		field.extractRenderState(graphics, mouseX, mouseY, partial);
	}

	@Override
	public void onClose() {
		commit();
		super.onClose();
	}

	@Override
	public void removed() {
		commit();
		super.removed();
	}

	private void commit() {
		// closing is never cleared, so each screen instance commits at most once even though both
		// close paths call this.
		if (closing)
			return;
		closing = true;
		try {
			long value = Long.parseLong(field.getValue());
			if (value <= 0L)
				throw new NumberFormatException("Nonpositive gauge scale");
			PacketWire.sendToServer(new DuctGaugeMaximumPayload(
				menu.containerId, value));
			playClick();
		} catch (NumberFormatException invalid) {
			minecraft.getSoundManager().play(
				SimpleSoundInstance.forUI((SoundEvent) CursedSounds.CLICK_INVALID.get(), 1F));
		}
	}
}
