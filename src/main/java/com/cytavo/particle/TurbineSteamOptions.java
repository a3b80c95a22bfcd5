/*
 * Particle options that carry one steam travel distance, from 0 to 300, under the particle type
 * cytavo:modular_turbine_steam. Data is read through the map codec and network data through the
 * var-int stream codec. Both paths build the record through its checking constructor.
 */
package com.cytavo.particle;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record TurbineSteamOptions(int distance) implements ParticleOptions {
	/**
	 * intRange rejects a value such as 301 as a decode error, before the constructor runs.
	 */
	private static final MapCodec<TurbineSteamOptions> CODEC = Codec.intRange(0, 300)
			.fieldOf("distance")
			.xmap(TurbineSteamOptions::new, TurbineSteamOptions::distance);
	/**
	 * The stream path has no range check of its own. An out-of-range network value reaches the
	 * constructor and throws IllegalArgumentException.
	 */
	private static final StreamCodec<RegistryFriendlyByteBuf, TurbineSteamOptions> STREAM =
			StreamCodec.of(
					(buffer, options) -> buffer.writeVarInt(options.distance),
					buffer -> new TurbineSteamOptions(buffer.readVarInt()));

	public static final RegistryHandle<ParticleType<TurbineSteamOptions>> TYPE = Registrar.registerParticleType(
			"cytavo:modular_turbine_steam",
			() -> new ParticleType<>(false) {
				@Override
				public MapCodec<TurbineSteamOptions> codec() {
					return CODEC;
				}

				@Override
				public StreamCodec<? super RegistryFriendlyByteBuf, TurbineSteamOptions> streamCodec() {
					return STREAM;
				}
			});

	public TurbineSteamOptions {
		if (distance < 0 || distance > 300)
			throw new IllegalArgumentException("Invalid turbine steam travel distance " + distance);
	}

	@Override
	public ParticleType<?> getType() {
		return TYPE.get();
	}

	/**
	 * The body is empty. Calling it loads the class, which runs the TYPE registration.
	 */
	public static void register() {
	}
}
