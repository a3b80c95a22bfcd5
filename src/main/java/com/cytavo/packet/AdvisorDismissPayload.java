/*
 * Asks the server to dismiss one advisor entry in the menu the player has open. The client sends
 * the menu's container id, a history revision and the entry id. handle runs on the main thread and
 * forwards the revision and id to AdvisorMenu.dismiss only if the player's current menu is an
 * AdvisorMenu with the same container id; this class itself does not compare the revision.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.inventory.container.AdvisorMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class AdvisorDismissPayload extends ThreadedPayload {
	public static final Type<AdvisorDismissPayload> TYPE = new Type<>(
		Identifier.parse("cytavo:advisor_dismiss")
	);
	public static final StreamCodec<ByteBuf, AdvisorDismissPayload> STREAM_CODEC =
		streamCodec(AdvisorDismissPayload::decode);
	public final int menu;
	/**
	 * Passed to dismiss unchanged; any check against the menu's current revision happens there.
	 */
	public final long revision;
	public final long id;

	public AdvisorDismissPayload(int menu,long revision,long id) {
		this.menu = menu;
		this.revision = revision;
		this.id = id;
	}
	public static void register() {
		Network.serverbound.add(new Network.Registration<>(
			TYPE,STREAM_CODEC,AdvisorDismissPayload::handle,
			PayloadHandlerThread.MAIN
		));
	}
	public static void handle(AdvisorDismissPayload payload,PayloadHandlerContext context) {
		// Non-server players, a different menu type or a different container id end the handler
		// without a reply.
		if (
			!(context.player() instanceof ServerPlayer player)
				|| !(player.containerMenu instanceof AdvisorMenu menu)
				|| menu.containerId != payload.menu
		)
			return;
		menu.dismiss(player,payload.revision,payload.id);
	}
	@Override
	public void toBytes(ByteBuf output) {
		// 4 + 8 + 8 = 20 bytes, in the order decode reads them.
		output.writeInt(menu);
		output.writeLong(revision);
		output.writeLong(id);
	}
	@Override
	public CustomPacketPayload.Type<AdvisorDismissPayload> type() {
		return TYPE;
	}
	private static AdvisorDismissPayload decode(ByteBuf input) {
		return new AdvisorDismissPayload(
			input.readInt(),input.readLong(),input.readLong()
		);
	}
}
