/*
 * Carries a PWR terminal menu action from client to server: the menu's container id, an action
 * kind, an index, a number and a name. On the server's main thread, `handle` checks the sender and
 * the open menu and rejects out-of-range values. Only then does it pass the action to
 * `PWRTerminalMenu.action`.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.inventory.container.PWRTerminalMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Transmits only validated player intent. */
public final class PWRMenuActionPayload extends ThreadedPayload {
	/**
	 * The action goes on the wire as its ordinal in one byte, so reordering these constants
	 * changes what existing senders mean.
	 */
	public enum Action { MASTER,DEMAND,COMPRESSION,DRAIN,REMOVE_DEMAND,PAGE }

	public static final CustomPacketPayload.Type<PWRMenuActionPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:pwr_menu_action"));
	public static final StreamCodec<ByteBuf,PWRMenuActionPayload> STREAM_CODEC = streamCodec(buf -> {
		ByteBuf in = (ByteBuf)buf;
		// An ordinal outside the enum's range makes `values()[...]` throw while decoding.
		return new PWRMenuActionPayload(in.readInt(),Action.values()[in.readUnsignedByte()],in.readInt(),in.readDouble(),ByteBufCodecs.STRING_UTF8.decode(in));
	});

	public final int menu;
	public final Action action;
	public final int index;
	public final double number;
	public final String name;
	public PWRMenuActionPayload(int menu,Action action,int index,double number,String name) { this.menu = menu; this.action = action; this.index = index; this.number = number; this.name = name; }

	public static void register() { Network.serverbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,PWRMenuActionPayload::handle,PayloadHandlerThread.MAIN)); }
	static void handle(PWRMenuActionPayload message,PayloadHandlerContext context) {
		// The sender must be a non-spectator server player whose open container is a PWR terminal
		// menu; otherwise the packet is ignored.
		if(!(context.player() instanceof ServerPlayer player)||player.isSpectator()||!(player.containerMenu instanceof PWRTerminalMenu menu)) return;
		// The container id must match the open menu, and the number must be finite and within 0 to
		// 1 for every action.
		if(menu.containerId!=message.menu||!menu.stillValid(player)||!Double.isFinite(message.number)||message.number<0||message.number>1) return;
		// Index ranges depend on the action: COMPRESSION accepts 0 to 2, DRAIN 0 to 7, and PAGE 0
		// up to the view's page count minus one. The other actions do not check the index here.
		if(message.action==Action.COMPRESSION&&(message.index<0||message.index>2)||message.action==Action.DRAIN&&(message.index<0||message.index>=8)||message.action==Action.PAGE&&(message.index<0||message.index>=menu.view().pages())) return;
		menu.action(message.action,message.index,message.number,message.name,player);
	}
	@Override public void toBytes(ByteBuf out) { out.writeInt(menu); out.writeByte(action.ordinal()); out.writeInt(index); out.writeDouble(number); ByteBufCodecs.STRING_UTF8.encode(out,name); }
	@Override public CustomPacketPayload.Type<PWRMenuActionPayload> type() { return TYPE; }
}
