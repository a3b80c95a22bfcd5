/*
 * Holds an editable list of chamber radii. containerTick copies the menu's snapshot into it once,
 * when the menu reports it is ready. Each edit (change, add, remove) updates the list and calls
 * rebuild, which throws away every widget and recreates it with enable states taken from the
 * limits, valid() and pending. send posts the sorted radii. Only a highlight request sets pending,
 * which the static result handler clears when the server's answer arrives. extractLabels draws the
 * rows red and shows the spacing warning while the list breaks the rule.
 */
package com.cytavo.client.gui;

import com.hbm.packet.PacketWire;
import com.cytavo.blockentity.machine.apr.APRPhysics;
import com.cytavo.inventory.container.APRConfigurationMenu;
import com.cytavo.packet.APRConfigurationPayload;
import com.cytavo.sound.CursedSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

import org.jspecify.annotations.Nullable;

/**
 * Chamber layout of an unassembled APR core: up to seven chamber radii, each changed with its own
 * buttons. Apply sends the radii; apply and show sends them and asks the server to mark (or, in
 * creative, build) the structure, and the answer comes back through {@link #result}.
 */
public final class APRConfigurationScreen extends AbstractContainerScreen<APRConfigurationMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/machines/reactors/apr/gui_configuration.png");
	private static final int MAX_CHAMBERS = 7;
	/**
	 * Vertical spacing shared by the button rows (from topPos + 20) and the label rows (from y
	 * 23), so each label lines up with its buttons.
	 */
	private static final int ROW = 18;

	/**
	 * Kept in the player's order; valid() and send() work on a sorted copy, so the displayed order
	 * is never changed.
	 */
	private final List<Integer> radii = new ArrayList<>();
	/** False until the menu's snapshot of the core has arrived and been copied. */
	private boolean loaded;
	/** True while a request that asked for an answer is on its way. */
	private boolean pending;
	/**
	 * The message under the list; null shows nothing. statusColor is its ARGB colour.
	 */
	private @Nullable Component status;
	private int statusColor;

	public APRConfigurationScreen(APRConfigurationMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 166);
	}

	@Override
	protected void init() {
		super.init();
		// Until the snapshot is loaded, rebuild only clears the widgets, so no buttons exist yet.
		rebuild();
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// The snapshot comes through data slots after the screen opens.
		if (!loaded && menu.ready()) {
			loaded = true;
			radii.clear();
			for (int i = 0; i < menu.count(); i++) radii.add(menu.radius(i));
			rebuild();
		}
	}

	private void rebuild() {
		clearWidgets();
		if (!loaded) return;
		for (int i = 0; i < radii.size(); i++) {
			// Copies the loop index into a local so each button's lambda keeps its own row.
			int index = i;
			int y = topPos + 20 + i * ROW;
			// The minus button is disabled at MIN_RADIUS and the plus button at MAX_RADIUS; change
			// also clamps, so the bounds hold either way.
			button("-", leftPos + 110, y, () -> change(index, -1)).active = radii.get(i) > APRPhysics.MIN_RADIUS;
			button("+", leftPos + 128, y, () -> change(index, 1)).active = radii.get(i) < APRPhysics.MAX_RADIUS;
			// Removing a chamber shifts the rows below it up, and the rebuild re-binds every
			// button to its new index.
			button("x", leftPos + 150, y, () -> {
				radii.remove(index);
				rebuild();
			});
		}
		int bottom = topPos + 146;
		addRenderableWidget(Button.builder(Component.translatable("gui.cytavo.apr.config.add"), button -> add())
			.bounds(leftPos + 8, bottom, 50, 14).build()).active = radii.size() < MAX_CHAMBERS && next() <= APRPhysics.MAX_RADIUS;
		boolean valid = valid();
		addRenderableWidget(Button.builder(Component.translatable("gui.cytavo.apr.config.apply"), button -> send(false))
			.bounds(leftPos + 62, bottom, 50, 14).build()).active = valid && !pending;
		addRenderableWidget(Button.builder(Component.translatable("gui.cytavo.apr.config.show"), button -> send(true))
			.bounds(leftPos + 116, bottom, 52, 14).build()).active = valid && !pending;
	}

	private Button button(String label, int x, int y, Runnable click) {
		return addRenderableWidget(Button.builder(Component.literal(label), button -> click.run()).bounds(x, y, 16, 14).build());
	}

	private void change(int index, int step) {
		radii.set(index, Math.clamp(radii.get(index) + step, APRPhysics.MIN_RADIUS, APRPhysics.MAX_RADIUS));
		status = null;
		rebuild();
	}

	/** The radius a new chamber starts at: just far enough out from the largest one. */
	private int next() {
		int largest = 0;
		for (int radius : radii) largest = Math.max(largest, radius);
		// Example: with radii 5 and 9, the next radius is 13, which is 4 above the largest and so
		// passes the spacing rule. An empty list starts at MIN_RADIUS.
		return radii.isEmpty() ? APRPhysics.MIN_RADIUS : largest + 4;
	}

	private void add() {
		radii.add(next());
		status = null;
		rebuild();
	}

	/**
	 * The server's rule: each radius in MIN_RADIUS..MAX_RADIUS and, sorted, more than 3 above the
	 * one before (the first counted from 2).
	 */
	private boolean valid() {
		int[] sorted = sorted();
		// Starting from 2 means the smallest radius must be at least 6. Radii 6 and 10 pass; 6 and
		// 9 fail because 9 - 6 is 3. An empty list passes.
		int previous = 2;
		for (int radius : sorted) {
			if (radius < APRPhysics.MIN_RADIUS || radius > APRPhysics.MAX_RADIUS || radius - previous <= 3) return false;
			previous = radius;
		}
		return true;
	}

	private int[] sorted() {
		int[] sorted = radii.stream().mapToInt(Integer::intValue).toArray();
		Arrays.sort(sorted);
		return sorted;
	}

	private void send(boolean highlight) {
		if (!valid() || pending) return;
		// The server gets the radii sorted, not in the order shown on screen.
		PacketWire.sendToServer(new APRConfigurationPayload(menu.containerId, sorted(), highlight));
		// Only a request that asks for highlighting gets an answer.
		pending = highlight;
		status = highlight ? Component.translatable("gui.cytavo.apr.config.waiting") : Component.translatable("gui.cytavo.apr.config.sent");
		statusColor = 0xFF777777;
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1F));
		rebuild();
	}

	/**
	 * Server answer to a request with highlighting. Ignored unless this screen is open on the same
	 * menu and waiting.
	 */
	public static void result(int menu, boolean accepted) {
		Minecraft minecraft = Minecraft.getInstance();
		// Drops answers that arrive after the screen was closed, after it was reopened on another
		// menu, or when no highlight request is outstanding.
		if (!(minecraft.gui.screen() instanceof APRConfigurationScreen screen) || screen.menu.containerId != menu || !screen.pending)
			return;
		screen.pending = false;
		screen.status = Component.translatable(accepted ? "gui.cytavo.apr.config.accepted" : "gui.cytavo.apr.config.refused");
		screen.statusColor = accepted ? 0xFF5BBC00 : 0xFFAA0000;
		// An accepted answer plays the normal click and a refused one plays the invalid click.
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
			accepted ? SoundEvents.UI_BUTTON_CLICK.value() : CursedSounds.CLICK_INVALID.get(), 1F));
		screen.rebuild();
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		// Draws the 176 by 166 panel from the top left of a 256 by 256 sheet.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// No player inventory here, so only the title is drawn.
		graphics.text(font, title, 8, 6, 0xFF404040, false);
		if (!loaded) {
			graphics.text(font, Component.translatable("gui.cytavo.apr.config.loading"), 8, 24, 0xFF777777, false);
			return;
		}
		boolean valid = valid();
		for (int i = 0; i < radii.size(); i++)
			graphics.text(font, Component.translatable("gui.cytavo.apr.config.chamber", i + 1, radii.get(i)),
				8, 23 + i * ROW, valid ? 0xFF404040 : 0xFFAA0000, false);
		if (radii.isEmpty())
			graphics.text(font, Component.translatable("gui.cytavo.apr.config.empty"), 8, 23, 0xFF777777, false);
		// The spacing warning takes the y 134 line ahead of any status, so a status is shown only
		// while the list is valid.
		if (!valid)
			graphics.text(font, Component.translatable("gui.cytavo.apr.config.spacing"), 8, 134, 0xFFAA0000, false);
		else if (status != null)
			graphics.text(font, status, 8, 134, statusColor, false);
	}
}
