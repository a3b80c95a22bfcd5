/*
 * Sends a client's elevator radio selection to the server for the radio menu the player has open.
 * The container id is written as an int, followed by the selection in the
 * ElevatorRadioData.STREAM_CODEC format, and decode reads them in the same order. handle first
 * checks that the sender is a non-spectating server player whose open ElevatorRadioMenu has the
 * same container id and is still valid. It then passes the player and the selection to the menu.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.blockentity.machine.elevator.ElevatorRadioData;
import com.cytavo.inventory.container.ElevatorRadioMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ElevatorRadioActionPayload extends ThreadedPayload {

	public static final CustomPacketPayload.Type<ElevatorRadioActionPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:elevator_radio_action"));

	public static final StreamCodec<ByteBuf, ElevatorRadioActionPayload> STREAM_CODEC = streamCodec(ElevatorRadioActionPayload::decode);

	private final int menu;
	private final ElevatorRadioData selection;

	public ElevatorRadioActionPayload(int menu, ElevatorRadioData selection) {
		this.menu = menu;
		this.selection = selection;
	}

	private static ElevatorRadioActionPayload decode(ByteBuf input) {
		return new ElevatorRadioActionPayload(input.readInt(), ElevatorRadioData.STREAM_CODEC.decode(input));
	}

	public static void handle(ElevatorRadioActionPayload payload, PayloadHandlerContext context) {
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()
			|| !(player.containerMenu instanceof ElevatorRadioMenu menu)
			|| menu.containerId != payload.menu
			|| !menu.stillValid(player))
			return;
		// This handler only checks the menu; any further checks and the actual change happen in
		// ElevatorRadioMenu.selection.
		menu.selection(player, payload.selection);
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeInt(menu);
		ElevatorRadioData.STREAM_CODEC.encode(output, selection);
	}

	@Override
	public CustomPacketPayload.Type<ElevatorRadioActionPayload> type() {
		return TYPE;
	}
}
