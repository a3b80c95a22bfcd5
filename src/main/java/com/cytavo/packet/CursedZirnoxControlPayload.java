/*
 * Carries a client's reactor control change to the server and applies it to the reactor behind the
 * player's open menu. The client builds it from a menu id, an action code and a value. toBytes
 * writes these as an int, a byte and an int, nine bytes in all, and STREAM_CODEC reads them back
 * in the same order. handle runs on the main thread and acts only when the menu lookup yields a
 * CursedZirnoxMenu.
 */
package com.cytavo.packet;

import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.packet.ControlAuthority;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.inventory.container.CursedZirnoxMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class CursedZirnoxControlPayload extends ThreadedPayload {
	public static final int RODS = 0;
	public static final int COMPRESSION = 1;
	public static final int VALVE = 2;
	public static final CustomPacketPayload.Type<CursedZirnoxControlPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:zirnox_control"));
	/**
	 * The action is read as an unsigned byte to match the single byte toBytes writes, so it always
	 * decodes into the range 0 to 255.
	 */
	public static final StreamCodec<ByteBuf,CursedZirnoxControlPayload> STREAM_CODEC = streamCodec(in -> new CursedZirnoxControlPayload(in.readInt(),in.readUnsignedByte(),in.readInt()));
	private final int menu,action,value;
	public CursedZirnoxControlPayload(int menu, int action, int value) {
		this.menu = menu;
		this.action = action;
		this.value = value;
	}
	public static void register() { Network.serverbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,CursedZirnoxControlPayload::handle,PayloadHandlerThread.MAIN)); }
	public void toBytes(ByteBuf o) {
		o.writeInt(this.menu);
		o.writeByte(this.action);
		o.writeInt(this.value);
	}
	public static void handle(CursedZirnoxControlPayload payload, PayloadHandlerContext context) {
		// Contexts without a server player, and spectators, are dropped before any menu lookup
		// happens.
		if (!(context.player() instanceof ServerPlayer player)||player.isSpectator())
			return;
		if (ControlAuthority.openMenu(player,payload.menu) instanceof CursedZirnoxMenu menu) {
			ReactorZirnoxBlockEntity reactor = (ReactorZirnoxBlockEntity)menu.blockEntity();
			// Codes other than RODS, COMPRESSION and VALVE match no case and change nothing.
			switch (payload.action) {
				case RODS -> reactor.cursed$rodsTarget(payload.value);
				case COMPRESSION -> reactor.cursed$compression(payload.value);
				case VALVE -> {
					// Only 0 and 1 reach the valve, with 1 passing true and 0 passing false; a
					// value such as 2 is ignored rather than treated as true.
					if (payload.value == 0 || payload.value == 1)
						menu.valve(payload.value == 1);
				}
			}
		}
	}
	@Override public Type<CursedZirnoxControlPayload> type() {return TYPE;}
}
