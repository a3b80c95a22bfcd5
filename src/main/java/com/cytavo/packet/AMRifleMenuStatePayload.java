/*
 * Clientbound packet binding an AMRifleState to an open menu id and slot index, handled on the
 * main thread through the replaceable CLIENT consumer. The constructor validates the binding and
 * stores a frozen state, and decoding goes through the same constructor, so malformed packets fail
 * while being read.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.items.weapon.AMRifleState;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class AMRifleMenuStatePayload extends ThreadedPayload {
	public static final Type<AMRifleMenuStatePayload> TYPE =
			new Type<>(Identifier.parse("cytavo:am_rifle_menu_state"));
	/**
	 * Reads menu id, slot index, then state, in the order toBytes writes them.
	 */
	public static final StreamCodec<ByteBuf, AMRifleMenuStatePayload> STREAM_CODEC = streamCodec(buffer ->
			new AMRifleMenuStatePayload(
					buffer.readInt(),
					buffer.readInt(),
					AMRifleState.STREAM_CODEC.decode(buffer)
			)
	);
	/**
	 * Client code must replace this throwing default before the first packet is handled.
	 */
	public static Consumer<AMRifleMenuStatePayload> CLIENT = payload -> {
		throw new IllegalStateException("AM rifle menu state handler is not initialized");
	};

	public final int menuId;
	public final int slotIndex;
	public final AMRifleState state;

	public AMRifleMenuStatePayload(int menuId, int slotIndex, AMRifleState state) {
		// A menu id of 0 and a slot index of −1 are accepted; any state without a sound id is
		// rejected.
		if (menuId < 0 || slotIndex < -1 || !state.hasSoundId())
			throw new IllegalArgumentException("Invalid AM rifle menu binding");
		this.menuId = menuId;
		this.slotIndex = slotIndex;
		this.state = state.frozen();
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(
				TYPE, STREAM_CODEC, AMRifleMenuStatePayload::handle, PayloadHandlerThread.MAIN
		));
	}

	private static void handle(AMRifleMenuStatePayload message, PayloadHandlerContext context) {
		CLIENT.accept(message);
	}

	@Override
	public void toBytes(ByteBuf buffer) {
		buffer.writeInt(this.menuId);
		buffer.writeInt(this.slotIndex);
		AMRifleState.STREAM_CODEC.encode(buffer, this.state);
	}

	@Override
	public Type<AMRifleMenuStatePayload> type() {
		return TYPE;
	}
}
