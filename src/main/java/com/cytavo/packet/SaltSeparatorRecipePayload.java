/*
 * Carries a client's recipe choice for a salt separator to the server. The client builds it with a
 * menu id and a selection string, and toBytes writes them. STREAM_CODEC reads them back in the
 * same order, and handle applies the choice on the main thread once register has added the payload
 * to the serverbound list.
 */
package com.cytavo.packet;

import com.hbm.packet.ControlAuthority;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.lftr.SaltSeparatorBlockEntity;
import com.cytavo.inventory.container.SaltSeparatorMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.Utf8String;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class SaltSeparatorRecipePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<SaltSeparatorRecipePayload> TYPE =
			new CustomPacketPayload.Type<>(Identifier.parse("cytavo:salt_separator_recipe"));
	/**
	 * The int is read before the string, mirroring toBytes; if the order changes on only one side,
	 * the two sides disagree about the bytes.
	 */
	public static final StreamCodec<ByteBuf, SaltSeparatorRecipePayload> STREAM_CODEC =
			streamCodec((in) -> new SaltSeparatorRecipePayload(
					in.readInt(),
					Utf8String.read(in, 32767)
			));

	/**
	 * This id is handed to ControlAuthority.openMenu, which decides which menu, if any, the packet
	 * refers to.
	 */
	private final int menu;
	private final String selection;

	public SaltSeparatorRecipePayload(int menu, String selection) {
		this.menu = menu;
		this.selection = selection;
	}

	public static void register() { Network.serverbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, SaltSeparatorRecipePayload::handle, PayloadHandlerThread.MAIN)); }

	public static void handle(SaltSeparatorRecipePayload payload, PayloadHandlerContext ctx) {
		// Senders that are not a ServerPlayer, and spectators, are dropped silently before any
		// menu lookup.
		if (!(ctx.player() instanceof ServerPlayer player) ||
				player.isSpectator()) return;
		// The recipe changes only when the menu returned for this id is a SaltSeparatorMenu; any
		// other result leaves the block entity untouched.
		if (ControlAuthority.openMenu(player, payload.menu) instanceof SaltSeparatorMenu menu)
			((SaltSeparatorBlockEntity)menu.blockEntity()).selectRecipe(payload.selection);
	}

	@Override
	public void toBytes(ByteBuf out) {
		out.writeInt(this.menu);
		// Uses the same 32767 cap as the reader, so any string this writes can be read back.
		Utf8String.write(out, this.selection, 32767);
	}

	@Override
	public Type<SaltSeparatorRecipePayload> type() { return TYPE; }
}
