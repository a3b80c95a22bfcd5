/*
 * Lets a client trigger a scram latch on an RBMK console through that player's open console menu.
 * The only body field is the menu id as an int. handle runs on the server main thread and acts
 * only for a server player who is not a spectator and whose menu, as returned by
 * ControlAuthority.openMenu, is an RBMKConsoleMenu.
 */
package com.cytavo.packet;

import com.hbm.blockentity.machine.rbmk.RBMKConsoleBlockEntity;
import com.hbm.inventory.container.RBMKConsoleMenu;
import com.hbm.packet.ControlAuthority;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKAcknowledgement;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class CursedRBMKScramPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<CursedRBMKScramPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:rbmk_scram"));
	public static final StreamCodec<ByteBuf,CursedRBMKScramPayload> STREAM_CODEC = streamCodec(
		buffer -> new CursedRBMKScramPayload(buffer.readInt())
	);

	/**
	 * Container id the client sent; it is resolved to a menu through ControlAuthority.openMenu.
	 */
	private final int menu;

	public CursedRBMKScramPayload(int menu) { this.menu = menu; }

	public static void register() {
		Network.serverbound.add(new Network.Registration<>(
			TYPE,STREAM_CODEC,CursedRBMKScramPayload::handle,PayloadHandlerThread.MAIN));
	}

	public static void handle(CursedRBMKScramPayload payload,PayloadHandlerContext context) {
		if (context.player() instanceof ServerPlayer player && !player.isSpectator()
			&& ControlAuthority.openMenu(player,payload.menu) instanceof RBMKConsoleMenu menu)
			CursedRBMKAcknowledgement.latch((RBMKConsoleBlockEntity)(Object)menu.blockEntity());
	}

	@Override public void toBytes(ByteBuf buffer) {
		buffer.writeInt(menu);
	}

	@Override public CustomPacketPayload.Type<CursedRBMKScramPayload> type() { return TYPE; }
}
