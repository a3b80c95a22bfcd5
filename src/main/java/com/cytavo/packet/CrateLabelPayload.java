/*
 * Carries a label edit for a crate from the client's open label menu: menu id, label index and
 * text. On the wire the menu id is an int, the index one unsigned byte (0 to 255) and the text a
 * UTF-8 string of at most 32 characters. handle runs on the server main thread, checks the menu,
 * treats index 255 with empty text as a request to close the screen, and otherwise stores the
 * label on the crate if it passes the checks.
 */
package com.cytavo.packet;

import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.storage.CrateLabels;
import com.cytavo.inventory.container.CrateLabelMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.Utf8String;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class CrateLabelPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<CrateLabelPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:crate_label"));
	public static final StreamCodec<ByteBuf,CrateLabelPayload> STREAM_CODEC = streamCodec(b -> decode(b));
	private final int menu;
	private final int index;
	private final String text;

	public CrateLabelPayload(int menu,int index,String text) {
		this.menu = menu;
		this.index = index;
		this.text = text;
	}

	public static void register() { Network.serverbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,CrateLabelPayload::handle,PayloadHandlerThread.MAIN)); }

	private static CrateLabelPayload decode(ByteBuf buffer) {
		// readUnsignedByte yields 0 to 255, so a decoded index is never negative.
		return new CrateLabelPayload(buffer.readInt(), buffer.readUnsignedByte(), Utf8String.read(buffer, 32));
	}

	public static void handle(CrateLabelPayload payload,PayloadHandlerContext context) {
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()
				|| !(player.containerMenu instanceof CrateLabelMenu menu)
				|| menu.containerId != payload.menu
				|| !menu.stillValid(player))
			return;
		// index 255 with empty text closes the label screen
		if (payload.index == 255 && payload.text.isEmpty()) {
			player.closeContainer();
			return;
		}
		// By operator precedence this reads "invalid label, or (index below 4 and not the menu's
		// side)". For example, with sideIndex 2, index 1 is rejected, index 2 is accepted, and
		// index 7 depends only on validLabel.
		if (!CrateLabels.validLabel(payload.index, payload.text)
				|| payload.index < 4
				&& payload.index != menu.sideIndex)
			return;
		((CrateBlockEntity)menu.blockEntity()).label(payload.index,payload.text);
	}

	/**
	 * writeByte keeps only the low 8 bits, so an index above 255 would arrive as a different
	 * value.
	 */
	public void toBytes(ByteBuf buf) { buf.writeInt(menu); buf.writeByte(index); Utf8String.write(buf,text,32); }
	public CustomPacketPayload.Type<CrateLabelPayload> type() { return TYPE; }
}
