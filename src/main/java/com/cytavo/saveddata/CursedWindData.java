/*
 * Stores the wind in the overworld's saved data: get loads or creates it, tick advances it one
 * step and marks it for saving, and the codec writes four values. Both constructors clamp power
 * and targetPower to 0 to MAX_POWER and turn to ±MAX_TURN, and wrap the angle into 0 to 360, so
 * loaded values out of range are pulled back in.
 */
package com.cytavo.saveddata;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Random;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The one wind of a server, kept with the overworld's data: a direction in degrees and a power
 * (0 to 100) that drift a little every server tick. lastAngle is the angle before the last tick.
 */
public final class CursedWindData extends SavedData {
	/** Power never leaves this range; turbines reach full output at 80. */
	public static final double MAX_POWER = 100;
	/** Largest turn per tick, in degrees. */
	private static final double MAX_TURN = 0.05;
	/**
	 * Saved form: power, angle, and where each is drifting to; lastAngle starts equal to the
	 * angle on load.
	 */
	private static final Codec<CursedWindData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.DOUBLE.fieldOf("power").forGetter(wind -> wind.power),
			Codec.DOUBLE.fieldOf("angle").forGetter(wind -> wind.angle),
			Codec.DOUBLE.fieldOf("target_power").forGetter(wind -> wind.targetPower),
			Codec.DOUBLE.fieldOf("turn").forGetter(wind -> wind.turn))
			.apply(instance, CursedWindData::new));
	/**
	 * With no data fix type, the saved form is read back exactly as written.
	 */
	public static final SavedDataType<CursedWindData> TYPE = new SavedDataType<>(
			Identifier.parse("cytavo:wind"), CursedWindData::new, CODEC, null);

	/**
	 * Unseeded and not saved, so a loaded wind continues with a different random sequence.
	 */
	private final Random random = new Random();
	public double power;
	public double angle;
	public double lastAngle;
	private double targetPower;
	/** Degrees turned per tick; drifts within ±MAX_TURN. */
	private double turn;

	/**
	 * Used by computeIfAbsent when the overworld has no saved wind yet.
	 */
	private CursedWindData() {
		// Starts with no power and no turn.
		this(0, 0, 0, 0);
		// A new wind starts from a random direction and heads for a random strength.
		this.angle = this.lastAngle = this.random.nextDouble() * 360;
		this.targetPower = this.random.nextDouble() * MAX_POWER;
	}

	private CursedWindData(double power, double angle, double targetPower, double turn) {
		this.power = clamp(power, 0, MAX_POWER);
		this.angle = this.lastAngle = wrap(angle);
		this.targetPower = clamp(targetPower, 0, MAX_POWER);
		this.turn = clamp(turn, -MAX_TURN, MAX_TURN);
	}

	/** The server's wind, made on first use. */
	public static CursedWindData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/** One server tick: the angle turns by the drifting turn rate, the power eases toward its target. */
	public void tick() {
		this.lastAngle = this.angle;
		// Random walk: the turn changes by less than 0.001 degrees a tick and stays within ±0.05.
		this.turn = clamp(this.turn + (this.random.nextDouble() - 0.5) * 0.002, -MAX_TURN, MAX_TURN);
		this.angle += this.turn;
		// Both angles move together when the angle wraps, so their difference stays the last turn.
		if (this.angle >= 360 || this.angle < 0) {
			// Angle 360.02 with lastAngle 359.98 gives a shift of 360, leaving 0.02 and -0.02; for
			// a negative angle the shift is -360, so both rise by 360.
			double shift = Math.floor(this.angle / 360) * 360;
			this.angle -= shift;
			this.lastAngle -= shift;
		}
		// About once a minute the wind picks a new strength to drift to.
		if (this.random.nextInt(1200) == 0)
			this.targetPower = this.random.nextDouble() * MAX_POWER;
		// Closes 0.1% of the remaining gap each tick: going from 0 toward 100, the first step is
		// 0.1.
		this.power = clamp(this.power + (this.targetPower - this.power) * 0.001, 0, MAX_POWER);
		// Marked dirty every tick, so each save writes the current wind.
		this.setDirty();
	}

	private static double wrap(double angle) {
		// Floor keeps negative angles in range: -30 becomes 330.
		return angle - Math.floor(angle / 360) * 360;
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}
}
