/*
 * Small screen for setting the floor number of an elevator floor block entity: one text field
 * holds the number and a confirm square sends it to the server. The field starts from the block
 * entity's current floor and keeps its typed text across re-init. A 20-tick counter both
 * highlights the confirm square and blocks repeat sends.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.packet.PacketWire;
import com.cytavo.inventory.container.ElevatorFloorMenu;
import com.cytavo.packet.ElevatorFloorActionPayload;
import com.cytavo.sound.CursedSounds;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class ElevatorFloorScreen extends InfoContainerScreen<ElevatorFloorMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/elevators/floor.png");
	private EditBox field;
	private int clicked;

	public ElevatorFloorScreen(ElevatorFloorMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 66, 36);
	}

	@Override
	protected void init() {
		// Only the first init reads the stored floor; later inits, as on a resize, reuse the typed
		// text.
		final String value = field == null ? Integer.toString(menu.blockEntity().floor()) : field.getValue();
		super.init();
		field = addWidget(new EditBox(this.font, this.leftPos+19, this.topPos+19, 20, 10, Component.translatable("gui.cytavo.evcab.floor")));
		field.setBordered(false);
		field.setTextColor(0xFF5B_BC00);
		field.setTextColorUneditable(0xFF49_9500);
		// Eleven characters fit any int with its sign, such as -2147483648.
		field.setMaxLength(11);
		field.setValue(value);
	}

	@Override
	protected void containerTick() {
		if (clicked > 0) --clicked;
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, boolean doubleClick) {
		// Only button index 1 on the confirm square sends, and not during the 20-tick cooldown.
		if (event.button() == 1&&clicked == 0&&checkClick((int)event.x(), (int)event.y(), 43, 13, 18, 18)) {
			try {
				final int value = Integer.parseInt(field.getValue());
				PacketWire.sendToServer(new ElevatorFloorActionPayload(menu.containerId, menu.blockEntity().getBlockPos(), value));
				clicked = 20;
				// Writes back the parsed value so the field shows its normal form, so "007" or
				// "+7" becomes "7".
				field.setValue(Integer.toString(value));
				playClick();
			} catch (NumberFormatException invalid) {
				// Non-numeric text, or a number outside the int range, plays the invalid-click
				// sound and sends nothing.
				minecraft.getSoundManager().play(SimpleSoundInstance.forUI(CursedSounds.CLICK_INVALID.get(), 1));
			}
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0, 0, 66, 36, 256, 256);
		if (field.isFocused()) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 7, 15, 84, 0, 32, 14, 256, 256);
		if (clicked > 0) graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 43, 13, 66, 0, 18, 18, 256, 256);
		// The title reads the block entity's floor, not the field's text.
		final MutableComponent title = Component.translatable("gui.cytavo.evfloor", menu.blockEntity().floor());
		graphics.text(this.font, title, 33-this.font.width(title)/2, 4, 0xFF40_4040, false);
	}

	@Override
	public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partial) {
		super.extractRenderState(graphics, mouseX, mouseY, partial);
		field.extractRenderState(graphics, mouseX, mouseY, partial);
	}
}
