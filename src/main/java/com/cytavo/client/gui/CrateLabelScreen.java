/*
 * Builds the label boxes in init, each filled from the crate's current label and given a responder
 * that checks every edit and sends valid ones to the server at once, so there is no separate save
 * step. Every payload carries the menu's container id, whether it is a label edit or the done
 * button's close request. While a box has focus it takes every key except escape, so typing cannot
 * close the screen by accident.
 */
package com.cytavo.client.gui;

import com.hbm.packet.PacketWire;
import com.cytavo.blockentity.machine.storage.CrateLabels;
import com.cytavo.inventory.container.CrateLabelMenu;
import com.cytavo.packet.CrateLabelPayload;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Label editor of one crate face: the top, middle and bottom rows shared by every face, and the
 * vertical label of this face. The icon slot takes the label icon from the carried stack. Each
 * valid edit is sent as it is typed; done asks the server to close the menu.
 */
public final class CrateLabelScreen extends AbstractContainerScreen<CrateLabelMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/storage/gui_crate_label.png");
	/** Label index of the top row; the middle and bottom rows follow. */
	private static final int TOP_ROW = 4;
	/** Sent as index with empty text, it closes the label menu. */
	private static final int CLOSE = 255;
	/**
	 * Opaque light grey marks text the crate accepts; INVALID is opaque red.
	 */
	private static final int VALID = 0xFFE0E0E0;
	private static final int INVALID = 0xFFFF5555;

	public CrateLabelScreen(CrateLabelMenu menu, Inventory inventory, Component title) {
		// The 176 by 186 panel must match the region that extractBackground blits from the 256 by
		// 256 sheet.
		super(menu, inventory, title, 176, 186);
		// The player inventory starts at y 103.
		inventoryLabelY = 92;
	}

	@Override
	protected void init() {
		super.init();
		// The three shared rows use label indices 4, 5 and 6 at panel y 18, 36 and 54.
		label(TOP_ROW, 84, 18, 84);
		// The middle row is drawn large and holds two characters.
		label(TOP_ROW + 1, 84, 36, 24);
		label(TOP_ROW + 2, 84, 54, 84);
		// The menu gives this index for the face it was opened on, so each face's screen edits a
		// different vertical label.
		label(menu.sideIndex, 8, 76, 160);
		addRenderableWidget(Button.builder(Component.translatable("gui.done"),
				button -> PacketWire.sendToServer(new CrateLabelPayload(menu.containerId, CLOSE, "")))
			.bounds(leftPos + 8, topPos + 18, 48, 14).build());
	}

	/**
	 * Positions are relative to the panel, so leftPos and topPos are added because widgets take
	 * screen coordinates.
	 */
	private void label(int index, int x, int y, int width) {
		EditBox box = addRenderableWidget(new EditBox(font, leftPos + x, topPos + y, width, 12,
			Component.translatable("gui.cytavo.crate.label." + index)));
		// Only index 5, the middle row, is capped at 2 characters; every other label takes up to
		// 32.
		box.setMaxLength(index == TOP_ROW + 1 ? 2 : 32);
		// The menu's block entity must be a CrateLabels, or this cast throws when the screen
		// opens.
		box.setValue(((CrateLabels) menu.blockEntity()).label(index));
		box.setTextColor(VALID);
		// The responder is attached after setValue, so filling the box with the stored label does
		// not send it back to the server.
		box.setResponder(text -> {
			// Text the crate would refuse is marked and not sent.
			boolean valid = CrateLabels.validLabel(index, text);
			box.setTextColor(valid ? VALID : INVALID);
			// Each keystroke that leaves valid text sends the whole text again; invalid text stays
			// on the client until it is corrected.
			if (valid) PacketWire.sendToServer(new CrateLabelPayload(menu.containerId, index, text));
		});
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// A focused box takes the keys, so typing the inventory key's letter does not close the
		// screen; escape still does.
		if (getFocused() instanceof EditBox box && box.canConsumeInput() && !event.isEscape()) return box.keyPressed(event);
		// With no editable box focused, keys get the container screen's usual handling, and the
		// inventory key closes it.
		return super.keyPressed(event);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Label coordinates are relative to the panel, unlike the widget positions in init.
		graphics.text(font, title, 8, 6, 0xFF404040, false);
		// The caption at y 66 sits just above the face's own box at y 76.
		graphics.text(font, Component.translatable("gui.cytavo.crate.label.side"), 8, 66, 0xFF404040, false);
		graphics.text(font, playerInventoryTitle, 8, inventoryLabelY, 0xFF404040, false);
	}
}
