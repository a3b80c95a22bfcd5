/*
 * Clientbound packet carrying an entity id, a long sound id, volume and pitch, decoded and encoded
 * in that order and handled on the main thread. Handling forwards to the swappable CLIENT
 * consumer, and register must run during network setup for the type to be known.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class AMRifleFanPayload extends ThreadedPayload {
	public static final Type<AMRifleFanPayload> TYPE =
			new Type<>(Identifier.parse("cytavo:am_rifle_fan"));
	public static final StreamCodec<ByteBuf, AMRifleFanPayload> STREAM_CODEC = streamCodec(buffer ->
			new AMRifleFanPayload(
					buffer.readInt(),
					buffer.readLong(),
					buffer.readFloat(),
					buffer.readFloat()
			)
	);
	/**
	 * The default throws, so client code must assign a real handler before any of these packets
	 * arrive.
	 */
	public static Consumer<AMRifleFanPayload> CLIENT = payload -> {
		throw new IllegalStateException("AM rifle fan client handler is not initialized");
	};

	public final int entityId;
	public final long soundId;
	public final float volume;
	public final float pitch;

	public AMRifleFanPayload(int entityId, long soundId, float volume, float pitch) {
		this.entityId = entityId;
		this.soundId = soundId;
		this.volume = volume;
		this.pitch = pitch;
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(
				TYPE, STREAM_CODEC, AMRifleFanPayload::handle, PayloadHandlerThread.MAIN
		));
	}

	private static void handle(AMRifleFanPayload message, PayloadHandlerContext context) {
		CLIENT.accept(message);
	}

	@Override
	public void toBytes(ByteBuf b) {
		b.writeInt(this.entityId);
		b.writeLong(this.soundId);
		b.writeFloat(this.volume);
		b.writeFloat(this.pitch);
	}

	@Override
	public Type<AMRifleFanPayload> type() {
		return TYPE;
	}
}
