/*
 * Carries a per-dimension snapshot of fallout fields, stamped with a game time, to the client. The
 * constructor copies the list, the body is written as the dimension string, the game time, a field
 * count and then 32 bytes per field, and decode reads those back in the same order. On arrival,
 * handle passes the payload to whatever consumer the client side has placed in CLIENT, so that
 * consumer has to be set before any snapshot is handled.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.handler.fallout.FalloutField;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class FalloutSnapshotPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<FalloutSnapshotPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:fallout_fields"));
	public static final StreamCodec<ByteBuf, FalloutSnapshotPayload> STREAM_CODEC = streamCodec(input -> decode(input));

	// Receiver for incoming snapshots, assigned on the client side
	public static Consumer<FalloutSnapshotPayload> CLIENT;

	public final Identifier dimension;
	public final long gameTime;
	/**
	 * Immutable copy made by List.copyOf, so later changes to the caller's list do not show up
	 * here, and a null element throws in the constructor.
	 */
	public final List<FalloutField> fields;

	public FalloutSnapshotPayload(Identifier dimension, long gameTime, List<FalloutField> fields) {
		this.dimension = dimension;
		this.gameTime = gameTime;
		this.fields = List.copyOf(fields);
	}

	/**
	 * Reads the exact layout that toBytes writes. Any change to one side has to be made to the
	 * other.
	 */
	private static FalloutSnapshotPayload decode(ByteBuf input) {
		Identifier dimension = Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(input));
		long gameTime = input.readLong();
		int count = input.readInt();
		// Each field takes three doubles and a long, so 32 bytes. A count above readableBytes / 32
		// cannot be satisfied: with 100 bytes left, at most 3 fields fit, and a count of 4 is
		// rejected before the list is allocated.
		if (count < 0 || count > input.readableBytes() / 32) throw new DecoderException("Invalid fallout field snapshot count");
		List<FalloutField> fields = new ArrayList<>(count);
		// The three doubles are passed to the FalloutField constructor by position, in the order
		// toBytes writes them: x, then z, then radius.
		for (int i = 0; i < count; i++) fields.add(new FalloutField(
			input.readDouble(),
			input.readDouble(),
			input.readDouble(),
			input.readLong()
		));
		return new FalloutSnapshotPayload(dimension, gameTime, fields);
	}

	public static void handle(FalloutSnapshotPayload payload, PayloadHandlerContext context) {
		CLIENT.accept(payload);
	}

	@Override
	protected int bodyCapacity() {
		// 64 bytes plus the 32 bytes written per field. Three fields give 64 + 96 = 160.
		return 64 + fields.size() * 32;
	}

	@Override
	public void toBytes(ByteBuf output) {
		ByteBufCodecs.STRING_UTF8.encode(output, dimension.toString());
		output.writeLong(gameTime).writeInt(fields.size());
		for (FalloutField field : fields) output
			.writeDouble(field.x())
			.writeDouble(field.z())
			.writeDouble(field.radius())
			.writeLong(field.elapsed());
	}

	@Override
	public CustomPacketPayload.Type<FalloutSnapshotPayload> type() {
		return TYPE;
	}
}
