/*
 * Asks the server to set the floor number of an elevator floor block through its open menu. The
 * payload carries the menu's container id, the block's position and the floor. The position is
 * packed into one long with asLong and restored with BlockPos.of. handle changes the floor only
 * when the player's open ElevatorFloorMenu matches by id, is still valid, and belongs to a block
 * entity at that exact position.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;
import com.cytavo.inventory.container.ElevatorFloorMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ElevatorFloorActionPayload extends ThreadedPayload {

	public static final CustomPacketPayload.Type<ElevatorFloorActionPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:elevator_floor_action"));

	public static final StreamCodec<ByteBuf, ElevatorFloorActionPayload> STREAM_CODEC = streamCodec(ElevatorFloorActionPayload::decode);

	private final int menu;
	private final int floor;
	private final BlockPos owner;

	public ElevatorFloorActionPayload(int menu, BlockPos owner, int floor) {
		this.menu = menu;
		// immutable() ensures that a mutable position passed in by the caller cannot change this
		// payload after construction.
		this.owner = owner.immutable();
		this.floor = floor;
	}

	private static ElevatorFloorActionPayload decode(ByteBuf input) {
		// The arguments follow the wire order int, long, int, which differs from the order the
		// fields are declared in.
		return new ElevatorFloorActionPayload(input.readInt(), BlockPos.of(input.readLong()), input.readInt());
	}

	public static void handle(ElevatorFloorActionPayload payload, PayloadHandlerContext context) {
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()
			|| !(player.containerMenu instanceof ElevatorFloorMenu menu)
			|| menu.containerId != payload.menu
			|| !menu.stillValid(player)
			|| !((ElevatorFloorBlockEntity) menu.blockEntity()).getBlockPos().equals(payload.owner))
			return;
		((ElevatorFloorBlockEntity) menu.blockEntity()).floor(payload.floor);
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeInt(menu);
		output.writeLong(owner.asLong());
		output.writeInt(floor);
	}

	@Override
	public CustomPacketPayload.Type<ElevatorFloorActionPayload> type() {
		return TYPE;
	}
}
