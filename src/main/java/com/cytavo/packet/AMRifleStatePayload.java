/*
 * Clientbound packet tying an AMRifleState and AMRifleLock to an entity and either an inventory
 * slot, an equipment slot or both. Handling runs on the main thread and forwards to the CLIENT
 * consumer. The constructor checks the slot binding, and the codec builds packets through it, so
 * bad bindings fail during decoding.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.items.weapon.AMRifleLock;
import com.cytavo.items.weapon.AMRifleState;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

public final class AMRifleStatePayload extends ThreadedPayload {
	public static final Type<AMRifleStatePayload> TYPE =
			new Type<>(Identifier.parse("cytavo:am_rifle_state"));
	public static final StreamCodec<ByteBuf, AMRifleStatePayload> STREAM_CODEC = streamCodec(buffer ->
			new AMRifleStatePayload(
					buffer.readInt(),
					buffer.readInt(),
					buffer.readByte(),
					AMRifleState.STREAM_CODEC.decode(buffer),
					AMRifleLock.STREAM_CODEC.decode(buffer)
			)
	);
	/**
	 * Client code must replace this throwing default before these packets arrive.
	 */
	public static Consumer<AMRifleStatePayload> CLIENT = payload -> {
		throw new IllegalStateException("AM rifle visual state handler is not initialized");
	};

	public final int entityId;
	public final int inventorySlot;
	public final int equipmentSlot;
	public final AMRifleState state;
	public final AMRifleLock lock;

	public AMRifleStatePayload(int entityId, int inventorySlot, int equipmentSlot, AMRifleState state, AMRifleLock lock) {
		// −1 means no slot, but both cannot be −1; equipmentSlot must also be a valid
		// EquipmentSlot index, e.g. inventory −1 with equipment 0 passes.
		if (inventorySlot < -1 || equipmentSlot < -1 || equipmentSlot >= EquipmentSlot.values().length ||
				(inventorySlot == -1 && equipmentSlot == -1) || !state.hasSoundId())
			throw new IllegalArgumentException("Invalid AM rifle visual binding");
		this.entityId = entityId;
		this.inventorySlot = inventorySlot;
		this.equipmentSlot = equipmentSlot;
		// Stored as given, unlike the menu payload, which keeps a frozen copy.
		this.state = state;
		this.lock = lock;
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(
				TYPE, STREAM_CODEC, AMRifleStatePayload::handle, PayloadHandlerThread.MAIN
		));
	}

	private static void handle(AMRifleStatePayload message, PayloadHandlerContext context) {
		CLIENT.accept(message);
	}

	@Override
	public void toBytes(ByteBuf buffer) {
		buffer.writeInt(this.entityId);
		buffer.writeInt(this.inventorySlot);
		// Written as a byte; readByte is signed, so −1 and every valid equipment index survive the
		// round trip.
		buffer.writeByte(this.equipmentSlot);
		AMRifleState.STREAM_CODEC.encode(buffer, this.state);
		AMRifleLock.STREAM_CODEC.encode(buffer, this.lock);
	}

	@Override
	public Type<AMRifleStatePayload> type() {
		return TYPE;
	}
}
