/*
 * Screen for choosing the music an elevator radio plays for each of three directions. Once the
 * menu reports ready, its selection is copied into a local ElevatorRadioData, edited through two
 * views, and sent to the server once when the screen closes. In the main view each direction has a
 * change button; clicking one sets target and switches to the change view. That view lists a none
 * row plus one row per Track, and picking a row writes that track into the selection for the
 * target direction.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.packet.PacketWire;
import com.cytavo.blockentity.machine.elevator.ElevatorRadioData;
import com.cytavo.inventory.container.ElevatorRadioMenu;
import com.cytavo.packet.ElevatorRadioActionPayload;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class ElevatorRadioScreen extends InfoContainerScreen<ElevatorRadioMenu> {
	private static final Identifier MAIN = Identifier.parse("cytavo:textures/gui/elevators/radio_main.png");
	private static final Identifier CHANGE = Identifier.parse("cytavo:textures/gui/elevators/radio_change.png");
	/**
	 * Local working copy; the menu's value replaces it on the first ready tick, and the server
	 * only receives it on close.
	 */
	private ElevatorRadioData selection = ElevatorRadioData.SILENT;
	private boolean initialized;

	private boolean submitted;

	/**
	 * Direction index 0 to 2 being changed, or -1 for the main view; it also picks which texture
	 * is drawn.
	 */
	private int target = -1;

	public ElevatorRadioScreen(ElevatorRadioMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 256, 184);
	}

	@Override
	protected void containerTick() {
		// The selection is copied only once, so later ticks cannot overwrite the player's unsent
		// edits.
		if (!initialized&&menu.ready()) {
			selection = menu.selection();
			initialized = true;
		}
	}

	private static String name(int track) {
		// Callers only pass indices into Track.values(); a direction's -1 for no track is filtered
		// out before these are called.
		return switch(ElevatorRadioData.Track.values()[track]) {
			case LOCAL_FORECAST -> "Local Forecast";
			case ELEVATOR_JAM -> "Elevator Jam";
		};
	}

	private static String artist(int track) {
		return switch(ElevatorRadioData.Track.values()[track]) {
			case LOCAL_FORECAST -> "Kevin Macleod";
			case ELEVATOR_JAM -> "LSPLASH";
		};
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, boolean doubleClick) {
		// Clicks before the menu is ready, or with any button other than index 1, get the default
		// handling.
		if (event.button() != 1||!initialized) return super.mouseClicked(event, doubleClick);
		final int x = (int)event.x();
		final int y = (int)event.y();
		if (target < 0) {
			for (int i = 0; i < 3; i++) {
				if (checkClick(x, y, 208, 19+54*i, 39, 12)) {
					target = i;
					playClick();
					return true;
				}
			}
		} else {
			for (int i = 0; i < ElevatorRadioData.Track.values().length+1; i++) {
				if (checkClick(x, y, 8, 17+18*i, 223, 18)) {
					// Row 0 is the none entry, so i-1 maps it to -1 and row n to track n-1; row 2
					// selects track 1.
					selection = selection.with(target, i-1);
					target = -1;
					playClick();
					return true;
				}
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public void onClose() {
		// Closing from the change view only returns to the main view; closing from the main view
		// sends the selection, at most once, then closes.
		if (target >= 0) {
			target = -1;
			return;
		}
		if (initialized&&!submitted) {
			PacketWire.sendToServer(new ElevatorRadioActionPayload(menu.containerId, selection));
			submitted = true;
		}
		super.onClose();
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		final Identifier texture = target < 0 ? MAIN : CHANGE;
		// The background is tinted slightly darker until the menu is ready, while the loading text
		// shows.
		graphics.blit(RenderPipelines.GUI_TEXTURED, texture, 0, 0, 0, 0, 256, 184, 256, 256, initialized ? 0xFFFF_FFFF : 0xFFE5_E5E5);
		graphics.text(this.font, title, 128-this.font.width(title)/2, 5, 0xFF40_4040, false);
		if (!initialized) {
			final MutableComponent loading = Component.translatable("gui.cytavo.evradio.loading");
			graphics.text(this.font, loading, 128-this.font.width(loading)/2, 85, 0xFFFF_FFFF, true);
		} else if (target < 0) {
			for (int i = 0; i < 3; i++) {
				final int track = selection.forDirection(i);
				final int y = 31+54*i;
				if (track >= 0) {
					graphics.text(this.font, Component.literal(name(track)), 10, y+1, 0xFF40_4040, false);
					graphics.text(this.font, Component.literal("( "+artist(track)+" )"), 10, y+13, 0xFF40_4040, false);
				}
				// Highlights the change button under the mouse.
				if (checkClick(mouseX, mouseY, 208, 19+54*i, 39, 12)) {
					graphics.blit(RenderPipelines.GUI_TEXTURED, MAIN, 208, 19+54*i, 0, 184, 39, 12, 256, 256);
				}
			}
		} else {
			graphics.blit(RenderPipelines.GUI_TEXTURED, CHANGE, 236, 18, 12, 220, 12, 15, 256, 256);
			for (int i = 0; i < ElevatorRadioData.Track.values().length+1; i++) {
				final int y = 17+18*i;
				// Rows use the sprite at v 202 when hovered and 184 otherwise; row 0 reads as
				// none, the rest as artist and track name.
				graphics.blit(RenderPipelines.GUI_TEXTURED, CHANGE, 8, y, 0, checkClick(mouseX, mouseY, 8, y, 223, 18) ? 202 : 184, 223, 18, 256, 256);
				MutableComponent info = i==0 ? Component.translatable("gui.cytavo.evradio.none") : Component.literal(artist(i-1)+" - "+name(i-1));
				graphics.text(this.font, info, 13, y+5, 0xFFFF_FFFF, true);
			}
		}
	}
}
