/*
 * Holds the one rifle renderer and wires up the client side. initialize() points the three payload
 * client hooks at their receivers. registerItemModel registers the rifle's item model codec and
 * adds the identifier to CursedItemVisuals. color turns a hue into the RGB of the beam.
 */
package com.cytavo.client.render;

import com.cytavo.client.AMRifleClientState;
import com.cytavo.client.CursedItemVisuals;
import com.cytavo.client.sound.AMRifleAudio;
import com.cytavo.packet.AMRifleFanPayload;
import com.cytavo.packet.AMRifleMenuStatePayload;
import com.cytavo.packet.AMRifleStatePayload;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

/** Client side of the AM rifle: the shared item renderer, the payload handlers and the beam colour. */
public final class AMRifleClient {
	/**
	 * One renderer for every rifle stack; each item model bake installs fresh meshes into it.
	 */
	public static final AMRifleRenderer RENDERER = new AMRifleRenderer();

	private AMRifleClient() {}

	/**
	 * Replaces the throwing default handlers of the three rifle payloads, so state, menu state and
	 * fan sounds reach the client view.
	 */
	public static void initialize() {
		// This must run before the first rifle payload arrives, since until then the hooks hold
		// the throwing defaults.
		AMRifleStatePayload.CLIENT = AMRifleClientState::receive;
		AMRifleMenuStatePayload.CLIENT = AMRifleClientState::receiveMenu;
		AMRifleFanPayload.CLIENT = AMRifleAudio::receive;
	}

	public static void registerItemModel(BiConsumer<Identifier, MapCodec<? extends ItemModel.Unbaked>> register) {
		Identifier id = Identifier.parse("cytavo:am_rifle");
		register.accept(id, AMRifleItemModel.MAP_CODEC);
		CursedItemVisuals.include(id);
	}

	/**
	 * Opaque RGB of a fully saturated, full-brightness colour at the given hue in degrees; any hue
	 * wraps into 0..360. For example 0 gives 0xFF0000, 120 gives 0x00FF00 and 30 gives 0xFF8000.
	 */
	public static int color(double hue) {
		// The double modulo wraps negative hues: -30 becomes 330, and dividing by 60 gives 5.5.
		double h = ((hue % 360) + 360) % 360 / 60;
		// For 5.5 the sector is 5, rise is round(0.5 × 255) = 128 and fall is 127, giving
		// 0xFF007F.
		int sector = (int) h % 6;
		// The rising or falling channel of the sector, 0..255.
		int rise = (int) Math.round((h - Math.floor(h)) * 255);
		int fall = 255 - rise;
		// Each sector keeps one channel full and one at zero, and ramps the third up or down.
		return switch (sector) {
			case 0 -> 0xFF0000 | rise << 8;
			case 1 -> fall << 16 | 0x00FF00;
			case 2 -> 0x00FF00 | rise;
			case 3 -> fall << 8 | 0x0000FF;
			case 4 -> rise << 16 | 0x0000FF;
			default -> 0xFF0000 | fall;
		};
	}
}
