/*
 * Holds seven radiation levels, one per channel, and provides a codec to read and write them plus
 * a way to scale them. Decoding runs every field through the shared level check. A missing field
 * becomes 0.0, while a negative, NaN or infinite value fails the decode. The constructors
 * themselves check nothing.
 */
package com.cytavo.hazard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record RadiationSpectrum(
	double alpha,
	double beta,
	double xray,
	double gamma,
	double neutrons,
	double radon,
	double activation
) {
	/**
	 * Rejects NaN, both infinities and anything below zero: 0.0 and 3.5 pass, -0.5 fails.
	 */
	private static final Codec<Double> LEVEL = Codec.DOUBLE.validate(value ->
		Double.isFinite(value) && value >= 0.0D
			? DataResult.success(value)
			: DataResult.error(() -> "Spectral radiation levels must be finite and nonnegative: " + value));

	public static final Codec<RadiationSpectrum> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		LEVEL.optionalFieldOf("alpha", 0.0D).forGetter(RadiationSpectrum::alpha),
		LEVEL.optionalFieldOf("beta", 0.0D).forGetter(RadiationSpectrum::beta),
		LEVEL.optionalFieldOf("xray", 0.0D).forGetter(RadiationSpectrum::xray),
		LEVEL.optionalFieldOf("gamma", 0.0D).forGetter(RadiationSpectrum::gamma),
		LEVEL.optionalFieldOf("neutrons", 0.0D).forGetter(RadiationSpectrum::neutrons),
		LEVEL.optionalFieldOf("radon", 0.0D).forGetter(RadiationSpectrum::radon),
		LEVEL.optionalFieldOf("activation", 0.0D).forGetter(RadiationSpectrum::activation)
	).apply(instance, (alpha, beta, xray, gamma, neutrons, radon, activation) ->
		new RadiationSpectrum(alpha, beta, xray, gamma, neutrons, radon, activation)));

	/**
	 * Five-channel form that leaves radon and activation at 0.0.
	 */
	public RadiationSpectrum(double alpha, double beta, double xray, double gamma, double neutrons) {
		this(alpha, beta, xray, gamma, neutrons, 0.0, 0.0);
	}

	/**
	 * Multiplies each channel by the same factor without re-checking, so a negative factor yields
	 * negative levels.
	 */
	public RadiationSpectrum multiply(double factor) {
		return new RadiationSpectrum(
			this.alpha * factor,
			this.beta * factor,
			this.xray * factor,
			this.gamma * factor,
			this.neutrons * factor,
			this.radon * factor,
			this.activation * factor
		);
	}
}
