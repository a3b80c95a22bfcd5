/*
 * An immutable record carries one fuel element's state between calls to CytavoFuelPhysics.step. It
 * has a map codec for saved data and a stream codec for network sync. Its copy helpers change one
 * field and keep the rest.
 */
package com.cytavo.items.machine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Immutable per-element state for CytavoFuelPhysics.step. incoming is last step's flux and cooled
 * is the heat removed in that step.
 */
public record CytavoFuelState(
		double heat,
		double depletion,
		boolean melting,
		int generosityTimer,
		int spillage,
		double decay,
		double incoming,
		double cooled,
		boolean nuclear
){
	/**
	 * Starting heat is 20 and the timer is 90, the same value step restores whenever heat is below
	 * the melting point.
	 */
	public static final CytavoFuelState FRESH = new CytavoFuelState(20,0,false,90,0,0,0,0,false);
	/**
	 * Every field is required, so saved data that lacks any key fails to decode.
	 */
	public static final Codec<CytavoFuelState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.DOUBLE.fieldOf("heat").forGetter(CytavoFuelState::heat),
			Codec.DOUBLE.fieldOf("depletion").forGetter(CytavoFuelState::depletion),
			Codec.BOOL.fieldOf("melting").forGetter(CytavoFuelState::melting),
			Codec.INT.fieldOf("generosity_timer").forGetter(CytavoFuelState::generosityTimer),
			Codec.INT.fieldOf("spillage").forGetter(CytavoFuelState::spillage),
			Codec.DOUBLE.fieldOf("decay").forGetter(CytavoFuelState::decay),
			Codec.DOUBLE.fieldOf("incoming").forGetter(CytavoFuelState::incoming),
			Codec.DOUBLE.fieldOf("cooled").forGetter(CytavoFuelState::cooled),
			Codec.BOOL.fieldOf("nuclear").forGetter(CytavoFuelState::nuclear)
	).apply(instance,CytavoFuelState::new));
	/**
	 * Fields are written and read in this order; both ints use variable-length encoding.
	 */
	public static final StreamCodec<ByteBuf,CytavoFuelState> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.DOUBLE,CytavoFuelState::heat,
			ByteBufCodecs.DOUBLE,CytavoFuelState::depletion,
			ByteBufCodecs.BOOL,CytavoFuelState::melting,
			ByteBufCodecs.VAR_INT,CytavoFuelState::generosityTimer,
			ByteBufCodecs.VAR_INT,CytavoFuelState::spillage,
			ByteBufCodecs.DOUBLE,CytavoFuelState::decay,
			ByteBufCodecs.DOUBLE,CytavoFuelState::incoming,
			ByteBufCodecs.DOUBLE,CytavoFuelState::cooled,
			ByteBufCodecs.BOOL,CytavoFuelState::nuclear,
			CytavoFuelState::new
	);

	public CytavoFuelState withHeat(double heat) {
		return new CytavoFuelState(heat,depletion,melting,generosityTimer,spillage,decay,incoming,cooled,nuclear);
	}
	/**
	 * Only depletion is zeroed. Because step compares depletion with life, spent fuel goes back to
	 * its flux-driven target.
	 */
	public CytavoFuelState resetDepletion() {
		return new CytavoFuelState(heat,0,melting,generosityTimer,spillage,decay,incoming,cooled,nuclear);
	}
}
