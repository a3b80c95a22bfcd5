/*
 * Lets a client acknowledge an alarm on an automatic RBMK control rod through that player's open
 * menu. The body is the menu id as an int and an "all" flag as a boolean. handle runs on the
 * server main thread and acts only when ControlAuthority.openMenu gives back a CursedRBMKAutoMenu
 * for that id.
 */
package com.cytavo.packet;

import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.packet.ControlAuthority;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKAcknowledgement;
import com.cytavo.inventory.container.CursedRBMKAutoMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class CursedRBMKAcknowledgePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<CursedRBMKAcknowledgePayload> TYPE = new CustomPacketPayload.Type<>(
		Identifier.parse("cytavo:rbmk_acknowledge")
	);
	public static final StreamCodec<ByteBuf,CursedRBMKAcknowledgePayload> STREAM_CODEC = streamCodec(
		buffer -> new CursedRBMKAcknowledgePayload(buffer.readInt(), buffer.readBoolean())
	);

	private final int menu;
	/**
	 * Passed through unchanged to CursedRBMKAcknowledgement.acknowledge as its second argument.
	 */
	private final boolean all;

	public CursedRBMKAcknowledgePayload(int menu,boolean all) {
		this.menu = menu;
		this.all = all;
	}

	public static void register() {
		Network.serverbound.add(new Network.Registration<>(
			TYPE,STREAM_CODEC,CursedRBMKAcknowledgePayload::handle,PayloadHandlerThread.MAIN
		));
	}

	public static void handle(CursedRBMKAcknowledgePayload payload,PayloadHandlerContext context) {
		// Spectators and non-server players are ignored, as is any id for which openMenu does not
		// return a CursedRBMKAutoMenu.
		if (context.player() instanceof ServerPlayer player && !player.isSpectator()
			&& ControlAuthority.openMenu(player,payload.menu) instanceof CursedRBMKAutoMenu menu)
			CursedRBMKAcknowledgement.acknowledge((RBMKControlAutoBlockEntity)menu.blockEntity(),payload.all);
	}

	/**
	 * The int and boolean must be written in the order the codec reads them.
	 */
	@Override public void toBytes(ByteBuf buffer) {
		buffer.writeInt(menu);
		buffer.writeBoolean(all);
	}

	@Override public CustomPacketPayload.Type<CursedRBMKAcknowledgePayload> type() { return TYPE; }
}
