/*
 * Target lock carried with the rifle. It holds the entity id (-1 means none), a lock counter from
 * 0 to 33 and an aim-in counter from 0 to 4, plus a stream codec for sending it.
 */
package com.cytavo.items.weapon;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

public record AMRifleLock(int targetId, int ticks, int aimTicks) {
	public static final AMRifleLock NONE = new AMRifleLock(-1,0,0);
	public static final StreamCodec<ByteBuf, AMRifleLock> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public AMRifleLock decode(ByteBuf b) {
			// Both counters travel as single unsigned bytes, which their constructor-enforced
			// ranges fit.
			return new AMRifleLock(b.readInt(),b.readUnsignedByte(),b.readUnsignedByte());
		}

		@Override
		public void encode(ByteBuf b,AMRifleLock s) {
			b.writeInt(s.targetId);
			b.writeByte(s.ticks);
			b.writeByte(s.aimTicks);
		}
	};

	public AMRifleLock {
		if (targetId < -1 || ticks < 0 || ticks > 33 || aimTicks < 0 || aimTicks > 4)
			throw new IllegalArgumentException("Invalid AM rifle lock");
	}
	/**
	 * Locked once a real target has held the counter at 32 or more.
	 */
	public boolean locked() {
		return targetId >= 0 && ticks >= 32;
	}
	/**
	 * Returns the lock-sound index for a counter value, or -1 for silence. Odd values are silent.
	 * Below 16, every fourth value (0, 4, 8, 12) gives 0. Even values from 16 to 30 give 1, 32
	 * gives 2, and 33 is silent.
	 */
	public int beep() {
		return ticks % 2 != 0 ? -1 : ticks < 16 ? ticks % 4 == 0 ? 0 : -1 : ticks < 32 ? 1 : ticks == 32 ? 2 : -1;
	}
}
