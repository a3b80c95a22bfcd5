/*
 * Carries one PWR terminal view from server to client, tagged with a container id. On the client's
 * main thread, a negative id sends the view to the terminal block entity at `view.terminal()`. Any
 * other id sends it to the open PWR terminal menu, but only if that menu's container id matches.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.pwr.PWRMenuView;
import com.cytavo.blockentity.machine.pwr.PWRTerminalBlockEntity;
import com.cytavo.inventory.container.PWRTerminalMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/** Publishes one PWR terminal view through either the opening handshake or an open container. */
public final class PWRMenuViewPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<PWRMenuViewPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:pwr_menu_view"));
	/**
	 * The id is read first and the view after it, mirroring `toBytes`; `PWRMenuView.read` and
	 * `write` must agree on the rest of the layout.
	 */
	public static final StreamCodec<ByteBuf,PWRMenuViewPayload> STREAM_CODEC = streamCodec(buf -> {
		ByteBuf in = (ByteBuf)buf;
		return new PWRMenuViewPayload(in.readInt(),PWRMenuView.read(in));
	});

	/** A negative container id is the opening handshake; any other id addresses one open menu. */
	public final int menu;
	public final PWRMenuView view;
	public PWRMenuViewPayload(int menu,PWRMenuView view) { this.menu = menu; this.view = view; }

	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,PWRMenuViewPayload::handle,PayloadHandlerThread.MAIN)); }
	private static void handle(PWRMenuViewPayload message,PayloadHandlerContext context) {
		Player player = context.player();
		if(message.menu<0) {
			// An opening view whose terminal block entity is not loaded on the client throws
			// instead of being dropped.
			if(!(ChunkUtil.blockEntityIfLoaded(player.level(),message.view.terminal()) instanceof PWRTerminalBlockEntity terminal)) throw new IllegalStateException("PWR opening terminal is not resident: "+message.view.terminal());
			terminal.receiveOpening(message.view);
		} else if(player.containerMenu instanceof PWRTerminalMenu menu&&menu.containerId==message.menu) {
			menu.receiveView(message.view);
		}
	}
	@Override public void toBytes(ByteBuf out) { out.writeInt(menu); view.write(out); }
	@Override public CustomPacketPayload.Type<PWRMenuViewPayload> type() { return TYPE; }
}
