/*
 * Immutable choice of music track for moving up, moving down and idling, validated on construction
 * and encoded both as a named-field codec and as three bytes for the network.
 */
package com.cytavo.blockentity.machine.elevator;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/** Per-direction music track selection; -1 means silent. */
public record ElevatorRadioData(int up,int down,int idle) {

	public enum Track {
		LOCAL_FORECAST,
		ELEVATOR_JAM,
	}

	public static final ElevatorRadioData SILENT = new ElevatorRadioData(-1,-1,-1);

	/**
	 * With two tracks the accepted range is -1..1.
	 */
	private static final Codec<Integer> TRACK = Codec.intRange(-1,Track.values().length - 1);
	public static final Codec<ElevatorRadioData> CODEC = RecordCodecBuilder.create(instance->instance.group(
			TRACK.fieldOf("up").forGetter(ElevatorRadioData::up),
			TRACK.fieldOf("down").forGetter(ElevatorRadioData::down),
			TRACK.fieldOf("idle").forGetter(ElevatorRadioData::idle)
	).apply(instance,ElevatorRadioData::new));
	public static final StreamCodec<ByteBuf,ElevatorRadioData> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public ElevatorRadioData decode(ByteBuf input) {
			// readByte sign-extends, so a written -1 reads back as -1; the canonical constructor
			// then checks the range, so an out-of-range byte makes decoding throw.
			return new ElevatorRadioData(input.readByte(),input.readByte(),input.readByte());
		}

		@Override
		public void encode(ByteBuf output,ElevatorRadioData value) {
			output.writeByte(value.up);
			output.writeByte(value.down);
			output.writeByte(value.idle);
		}
	};

	public ElevatorRadioData {
		check(up);
		check(down);
		check(idle);
	}

	private static void check(int track) {
		if (track < -1 || track >= Track.values().length)
			throw new IllegalArgumentException("Invalid elevator radio track " + track);
	}

	/**
	 * Directions are 0 for up, 1 for down and 2 for idle, which is the same mapping that with
	 * uses.
	 */
	public int forDirection(int direction) {
		return switch (direction) {
			case 0 -> up;
			case 1 -> down;
			case 2 -> idle;
			default -> throw new IllegalArgumentException("Invalid elevator music direction " + direction);
		};
	}

	/**
	 * Returns a modified copy and leaves this record unchanged; the new track goes through the
	 * same range check.
	 */
	public ElevatorRadioData with(int direction,int track) {
		return switch (direction) {
			case 0 -> new ElevatorRadioData(track,down,idle);
			case 1 -> new ElevatorRadioData(up,track,idle);
			case 2 -> new ElevatorRadioData(up,down,track);
			default -> throw new IllegalArgumentException("Invalid elevator music direction " + direction);
		};
	}
}
