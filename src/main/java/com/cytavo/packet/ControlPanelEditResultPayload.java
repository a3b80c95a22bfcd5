/*
 * Returns the outcome of a panel edit to the client that proposed it.
 * ControlPanelEditPayload.reply builds it from the menu's container id, session UUID and outcome,
 * and ControlPanelEditPayload.register binds it clientbound. toBytes writes an int, the UUID
 * through EditorSession.writeUuid and the outcome through EditOutcomeCodec, and decode reads them
 * in that order. handle passes the outcome to ControlPanelMenu.acknowledge only when both the
 * container id and the session match the open menu.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditOutcomeCodec;
import com.cytavo.control.EditorSession;
import com.cytavo.inventory.container.ControlPanelMenu;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/// Transaction result sent back to the player who proposed that transaction.
public final class ControlPanelEditResultPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<ControlPanelEditResultPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:panel_edit_result"));
	public static final StreamCodec<ByteBuf, ControlPanelEditResultPayload> STREAM_CODEC = streamCodec(ControlPanelEditResultPayload::decode);

	private final int menu;
	private final UUID session;
	private final EditOutcome result;

	public ControlPanelEditResultPayload(int menu,UUID session,EditOutcome result) {
		this.menu = menu;
		this.session = session;
		this.result = result;
	}

	private static ControlPanelEditResultPayload decode(ByteBuf input) {
		int menu = input.readInt();
		return new ControlPanelEditResultPayload(
			menu,EditorSession.readUuid(input),EditOutcomeCodec.STREAM_CODEC.decode(input)
		);
	}

	public static void handle(ControlPanelEditResultPayload payload,PayloadHandlerContext context) {
		// A result for a closed menu, or for a different session with the same container id, is
		// dropped before acknowledge.
		if (!(context.player().containerMenu instanceof ControlPanelMenu menu)
			|| menu.containerId != payload.menu
			|| !menu.sessionId().equals(payload.session))
			return;
		menu.acknowledge(payload.result);
	}

	@Override public void toBytes(ByteBuf output) {
		output.writeInt(menu);
		// Same order as decode: int, UUID, outcome.
		EditorSession.writeUuid(output,session);
		EditOutcomeCodec.STREAM_CODEC.encode(output,result);
	}

	@Override public CustomPacketPayload.Type<ControlPanelEditResultPayload> type() { return TYPE; }
}
