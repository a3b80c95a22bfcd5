/*
 * Immutable rifle state, stored on the stack through CODEC and sent with STREAM_CODEC. phase 0 is
 * the IDLE value, charging() sets 1 and fired() sets 2. timer counts the ticks after a shot, and
 * fan is a 0 to 50 spin level that drives the rotation angles and the fan sound's pitch and
 * volume. Each transition returns a new instance, and tick() advances one game tick.
 */
package com.cytavo.items.weapon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

public record AMRifleState(int phase,int timer,int fan,double previousRotation,double rotation,boolean hasSoundId,long soundId,long firedAt) {
	/**
	 * firedAt holds Long.MIN_VALUE until fired stores a time.
	 */
	public static final AMRifleState IDLE = new AMRifleState(0,0,0,0,0,false,0,Long.MIN_VALUE);
	/**
	 * The ranges mirror the constructor checks, so out-of-range stored data fails to decode rather
	 * than throwing.
	 */
	public static final Codec<AMRifleState> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.intRange(0,2).fieldOf("phase").forGetter(AMRifleState::phase),
			Codec.intRange(0,201).fieldOf("timer").forGetter(AMRifleState::timer),
			Codec.intRange(0,50).fieldOf("fan").forGetter(AMRifleState::fan),
			Codec.DOUBLE.fieldOf("previous_rotation").forGetter(AMRifleState::previousRotation),
			Codec.DOUBLE.fieldOf("rotation").forGetter(AMRifleState::rotation),
			Codec.BOOL.fieldOf("has_sound_id").forGetter(AMRifleState::hasSoundId),
			Codec.LONG.fieldOf("sound_id").forGetter(AMRifleState::soundId),
			Codec.LONG.fieldOf("fired_at").forGetter(AMRifleState::firedAt)
	).apply(i,AMRifleState::new));
	public static final StreamCodec<ByteBuf, AMRifleState> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public AMRifleState decode(ByteBuf b) {
			// The three ints travel as unsigned bytes, which covers their maxima of 2, 201 and 50.
			return new AMRifleState(b.readUnsignedByte(),b.readUnsignedByte(),b.readUnsignedByte(),b.readDouble(),b.readDouble(),b.readBoolean(),b.readLong(),b.readLong());
		}
		@Override
		public void encode(ByteBuf b,AMRifleState s) {
			b.writeByte(s.phase);
			b.writeByte(s.timer);
			b.writeByte(s.fan);
			b.writeDouble(s.previousRotation);
			b.writeDouble(s.rotation);
			b.writeBoolean(s.hasSoundId);
			b.writeLong(s.soundId);
			b.writeLong(s.firedAt);
		}
	};

	public AMRifleState {
		if (phase < 0 || phase > 2 || timer < 0 || timer > 201 || fan < 0 || fan > 50
				|| !Double.isFinite(previousRotation) || !Double.isFinite(rotation))
			throw new IllegalArgumentException("Invalid AM rifle phase/fan state");
	}
	public AMRifleState charging() { return new AMRifleState(1,timer,fan,previousRotation,rotation,hasSoundId,soundId,firedAt); }
	/**
	 * Starts the post-shot phase with timer 0 and records the shot time.
	 */
	public AMRifleState fired(long time) { return new AMRifleState(2,0,fan,previousRotation,rotation,hasSoundId,soundId,time); }
	/**
	 * Affects only a charging state and returns this in any other phase.
	 */
	public AMRifleState cancelCharge() { return phase == 1 ? new AMRifleState(0,timer,fan,previousRotation,rotation,hasSoundId,soundId,firedAt) : this; }
	public AMRifleState sound(long id) { return new AMRifleState(phase,timer,fan,previousRotation,rotation,true,id,firedAt); }
	/**
	 * In phase 2 the fan rises by one per tick up to 50 and the timer counts up. Once the timer is
	 * past 200 the next tick returns to phase 0 with timer 0, so phase 2 covers timer values 0
	 * through 201, which is 202 states. In phases 0 and 1 the fan falls by one per tick down to 0,
	 * and the timer is kept as is.
	 */
	public AMRifleState tick() {
		int p = phase;
		int t = timer;
		int f = fan;
		double prev;
		double rot;
		if (phase == 2) {
			if (f < 50)
				f++;
			if (timer > 200) {
				p = 0;
				t = 0;
			} else
				t++;
		} else if (f > 0)
			f--;
		// Rotation advances 18 * fan / 50 degrees, which is 18 per tick at full fan. On crossing
		// 360, both values shift down by 360 so interpolation stays continuous. For example,
		// rotation 350 at fan 50 gives next 368, stored as previous -10 and rotation 8.
		if (f > 0) {
			double next = rotation + (18 * (f / 50.0));
			double sub = next >= 360 ? 360 : 0;
			prev = rotation - sub;
			rot = next - sub;
		} else {
			// With the fan at 0 both angles are equal, so angle() holds still.
			prev = rot = rotation;
		}
		return new AMRifleState(p,t,f,prev,rot,hasSoundId,soundId,firedAt);
	}
	/**
	 * Copies rotation into previousRotation so the interpolated angle stops moving.
	 */
	public AMRifleState frozen() {
		return previousRotation == rotation ? this
				: new AMRifleState(phase,timer,fan,rotation,rotation,hasSoundId,soundId,firedAt);
	}
	/**
	 * Zeroes phase, timer, fan and angles and clears firedAt, but keeps the sound id.
	 */
	public AMRifleState baseline() { return new AMRifleState(0,0,0,0,0,hasSoundId,soundId,Long.MIN_VALUE); }
	/**
	 * Fan 10 gives 0.5 and fan 50 gives 2.0. Below 10 the result drops further, so fan 0 gives
	 * 0.125. volume scales this by 0.35, giving 0.7 at full fan.
	 */
	public float pitch() { return ((fan - 10) / 40f) * 1.5f + 0.5f; }
	public float volume() { return 0.35f * pitch(); }
	/**
	 * Linear interpolation between the last two rotations, with partial expected to run from 0 to
	 * 1.
	 */
	public float angle(float partial) { return (float)(previousRotation + (rotation - previousRotation) * partial); }
}
