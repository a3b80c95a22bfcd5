/*
 * Writes an editor outcome as a status byte, 0 for success or 1 for failure; a failure then
 * carries the error's wire id, a segment count byte and one tagged entry per path segment.
 * Decoding reads the same layout in the same order. It turns unknown ids, tags or field names,
 * negative indices and over-long paths into DecoderException.
 */
package com.cytavo.control;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/// Compact wire form for editor operation results.
public final class EditOutcomeCodec {
	/**
	 * Caps each error id, field name and entry key at 128 characters on the wire.
	 */
	private static final StreamCodec<ByteBuf, String> NAME = ByteBufCodecs.stringUtf8(128);
	/// Codec for the result of an accepted or rejected editor action.
	public static final StreamCodec<ByteBuf, EditOutcome> STREAM_CODEC = StreamCodec.of(EditOutcomeCodec::encode, EditOutcomeCodec::decode);

	private EditOutcomeCodec() {
	}

	private static EditOutcome decode(ByteBuf input) {
		short status = input.readUnsignedByte();

		if (status == 0) {
			return EditOutcome.SUCCESS;
		} else if (status == 1) {
			EditError error;
			try {
				// Rewraps the lookup failure so the network layer sees a decode error.
				error = EditError.fromId(NAME.decode(input));
			} catch (IllegalArgumentException invalid) {
				throw new DecoderException("Invalid editor error code", invalid);
			}

			int count = input.readUnsignedByte();

			// Rejects a count above 128 before allocating; for example, 200 fails here rather than
			// in the EditPath constructor.
			if (count > EditPath.MAX_SEGMENTS)
				throw new DecoderException("Editor diagnostic path exceeds its limit");
			var segments = new ArrayList<EditPath.Segment>(count);

			for (var index = 0; index < count; index++)
				segments.add(switch (input.readUnsignedByte()) {
					case 0 -> {
						EditPath.Field field;
						try {
							// Matches the enum constant name, such as "PORT_TYPE", not the
							// lower-case id(), because the encoder writes name().
							field = EditPath.Field.valueOf(NAME.decode(input));
						} catch (IllegalArgumentException invalid) {
							throw new DecoderException("Invalid editor diagnostic field", invalid);
						}
						yield new EditPath.Member(field);
					}
					case 1 -> {
						int element = input.readInt();
						// Checked here so a negative index surfaces as DecoderException rather
						// than the Element constructor's IllegalArgumentException.
						if (element < 0)
							throw new DecoderException("Negative editor diagnostic index");
						yield new EditPath.Element(element);
					}
					case 2 -> new EditPath.Entry(NAME.decode(input));
					default -> throw new DecoderException("Invalid editor diagnostic segment");
				});
			return new EditOutcome.Failure(error, new EditPath(segments));
		} else
			throw new DecoderException("Invalid editor outcome");
	}

	private static void encode(ByteBuf output, EditOutcome result) {
		switch (result) {
			case EditOutcome.Success ignored -> output.writeByte(0);
			case EditOutcome.Failure failure -> {
				output.writeByte(1);
				NAME.encode(output, failure.error().id());
				// Fits in one byte because EditPath caps paths at 128 segments.
				output.writeByte(failure.path().segments().size());

				for (var value : failure.path().segments())
					switch (value) {
						case EditPath.Member member -> {
							output.writeByte(0);
							NAME.encode(output, member.field().name());
						}
						case EditPath.Element element -> {
							output.writeByte(1);
							output.writeInt(element.index());
						}
						case EditPath.Entry entry -> {
							output.writeByte(2);
							NAME.encode(output, entry.key());
						}
					}
			}
		}
	}
}
