/*
 * Screen for an automatic RBMK control block: four edit boxes hold the level and heat thresholds,
 * and the label pass draws state overlays and hover tooltips from the block entity. Clicks with
 * button 1 on fixed regions send packets to the server that acknowledge a scram, save the
 * thresholds or pick a control curve. Field text survives repeated init calls, while block entity
 * values are read again on every draw.
 */
package com.cytavo.client.gui;

import com.hbm.blockentity.machine.ControlCurve;
import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.packet.PacketWire;
import com.hbm.packet.layout.RBMKAutoCurveLayout;
import com.hbm.packet.layout.RBMKAutoFunctionLayout;
import com.hbm.util.GameTime;
import com.cytavo.inventory.container.CursedRBMKAutoMenu;
import com.cytavo.packet.CursedRBMKAcknowledgePayload;
import com.cytavo.sound.CursedSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class CursedRBMKAutoScreen extends InfoContainerScreen<CursedRBMKAutoMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/reactors/rbmk_control_auto_az5able.png");
	/**
	 * Ordered as level upper, level lower, heat upper, heat lower, matching the numbers array in
	 * init and the indexes used by save.
	 */
	private final EditBox[] fields = new EditBox[4];
	public CursedRBMKAutoScreen(CursedRBMKAutoMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title, 176, 186);
	}

	@Override
	protected void init() {
		// init runs again whenever the screen is rebuilt, so the current text is copied first and
		// restored, keeping unsaved typing instead of resetting it to the block entity's values.
		var values = new String[fields.length];
		for (int i = 0; i < fields.length; ++i) {
			if (fields[i] != null) values[i] = fields[i].getValue();
		}
		super.init();
		var be = (RBMKControlAutoBlockEntity) menu.blockEntity();
		double[] numbers = { be.levelUpper, be.levelLower, be.heatUpper, be.heatLower };
		for (int i = 0; i < fields.length; ++i) {
			var field = new EditBox(font, leftPos + 17, topPos + 27 + i * 11, 26, 6, Component.empty());
			field.setBordered(false);
			// Three characters fit the 0-100 level range that save clamps to, and four fit the
			// 0-9999 heat range.
			field.setMaxLength(i < 2 ? 3 : 4);
			field.setTextColor(0xffffffff);
			field.setValue(values[i] == null ? Integer.toString((int)numbers[i]) : values[i]);
			fields[i] = field;
			addRenderableWidget(field);
		}
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
		super.extractBackground(graphics, mouseX, mouseY, partialTicks);
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		var be = (RBMKControlAutoBlockEntity) menu.blockEntity();
		boolean scrammed = be.cursed$scrammed();
		// Blinks the scram light, which shows for the first 250 ms of each 500 ms period.
		if (scrammed && GameTime.millis() % 500L < 250L) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 144, 26, 0, 186, 24, 25, 256, 256);
		}

		// Hatch height shrinks as extraction grows: extraction 0.25 gives 56 * 0.75 = 42 pixels,
		// sampled from texture row 56 - 42 = 14.
		int hatch = (int)(56.0 * (1.0 - be.extraction));
		if (hatch > 0)
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 108, 29, 176, 56 - hatch, 8, hatch, 256, 256);

		// Function icons are stacked 19 pixels apart in the texture and picked by enum ordinal.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 46, 27, 184, be.function.ordinal() * 19, 26, 19, 256, 256);
		if (be.isPowered())
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 136, 21, 210, be.powerAvailable ? 16 : 0, 16, 16, 256, 256);

		drawCustomInfoStat(graphics, mouseX, mouseY, 108, 29, 16, 56, List.of(
				Component.literal((int)(be.extraction * 100.0) + "%")));
		drawCustomInfoStat(graphics, mouseX, mouseY, 45, 26, 28, 19, List.of(
				Component.translatable("desc.gui.rbmkControlAuto.function",
						Component.translatable(be.function.nameKey()))));
		for (var curve : ControlCurve.VALUES) {
			drawCustomInfoStat(graphics, mouseX, mouseY, 48, 48 + curve.ordinal() * 11, 22, 10, List.of(
					Component.translatable(curve.selectKey())));
		}
		String[] names = { "levelUpper", "levelLower", "heatUpper", "heatLower" };
		for (int i = 0; i < names.length; ++i) {
			drawCustomInfoStat(graphics, mouseX, mouseY, 15, 26 + i * 11, 30, 10,
					lineArray("desc.gui.rbmkControlAuto." + names[i]));
		}
		drawCustomInfoStat(graphics, mouseX, mouseY, 15, 70, 30, 10, List.of(
				Component.translatable("desc.gui.rbmkControlAuto.save")));
		drawCustomInfoStat(graphics, mouseX, mouseY, 151, 34, 10, 11, List.of(scrammed
				? Component.translatable("rbmk.cytavo.control.scrammed").withStyle(ChatFormatting.GOLD)
				: Component.translatable("rbmk.cytavo.control.active")));
		drawCustomInfoStat(graphics, mouseX, mouseY, 151, 54, 10, 10, List.of(
				Component.translatable("rbmk.cytavo.control.acknowledge_all")));
		drawCustomInfoStat(graphics, mouseX, mouseY, 151, 70, 10, 10, List.of(
				Component.translatable("rbmk.cytavo.control.acknowledge")));
		super.extractLabels(graphics, mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only button 1 is handled here, and any other button goes straight to the superclass.
		if (event.button() != 1) return super.mouseClicked(event, doubleClick);
		int x = (int)event.x();
		int y = (int)event.y();
		// A single acknowledge is sent only while scrammed; otherwise an invalid-click sound
		// plays, but the click is still consumed.
		if (checkClick(x, y, 151, 70, 10, 10)) {
			if (((RBMKControlAutoBlockEntity) menu.blockEntity()).cursed$scrammed()) {
				acknowledge(false);
				playClick();
			} else minecraft.getSoundManager().play(SimpleSoundInstance.forUI(CursedSounds.CLICK_INVALID.get(), 1f));
			return true;
		}
		// Acknowledge-all is sent whatever the scram state.
		if (checkClick(x, y, 151, 54, 10, 10)) {
			acknowledge(true);
			playClick();
			return true;
		}
		if (checkClick(x, y, 15, 70, 30, 10)) {
			if (save()) playClick();
			else minecraft.getSoundManager().play(SimpleSoundInstance.forUI(CursedSounds.CLICK_INVALID.get(), 1f));
			return true;
		}
		for (var curve : ControlCurve.VALUES) {
			if (checkClick(x, y, 48, 48 + curve.ordinal() * 11, 22, 10)) {
				// Curve rows sit 11 pixels apart, matching the tooltip regions in extractLabels.
				PacketWire.sendToServer(RBMKAutoFunctionLayout.encode(menu.containerId, curve));
				playClick();
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	private void acknowledge(boolean all) {
		PacketWire.sendToServer(new CursedRBMKAcknowledgePayload(menu.containerId, all));
	}

	/**
	 * Parses each field, using 0 for text that is not a number and for NaN or infinity, clamps
	 * levels to 0-100 and heat to 0-9999, then truncates to an integer and writes it back, so
	 * "150.7" in a level field becomes 100. Returns false without sending when heat upper is not
	 * above heat lower, though the fields have already been rewritten.
	 */
	private boolean save() {
		var values = new double[4];
		for (int i = 0; i < values.length; ++i) {
			double number = 0;
			try {
				number = Double.parseDouble(fields[i].getValue());
				number = Double.isFinite(number) ? Math.clamp(number, 0, i < 2 ? 100 : 9999) : 0;
			} catch (NumberFormatException ignored) {
			}
			values[i] = (int)number;
			fields[i].setValue(Integer.toString((int)number));
		}
		if (values[2] <= values[3]) return false;
		// The layout takes each pair lower value first: level lower, level upper, heat lower, heat
		// upper.
		PacketWire.sendToServer(RBMKAutoCurveLayout.encode(menu.containerId,
				values[1], values[0], values[3], values[2]));
		return true;
	}
}
