/*
 * Gives each client level its own set of effect state objects, which effect code reaches through
 * the CursedClientLevel accessors. It also replaces rain splash particles in acidic weather with
 * acid cloud particles and an occasional hiss. Block updates, chunk loads and chunk unloads are
 * forwarded to RBMKJumpEffects so it can refresh the geometry it tracks. The state objects are
 * created with the level and live as long as it does, so nothing carries over when a new level is
 * made.
 */
package com.cytavo.mixin;

import com.cytavo.client.CursedClientLevel;
import com.cytavo.client.DigammaClientEffects;
import com.cytavo.client.FalloutFieldsClient;
import com.cytavo.client.RBMKJumpEffects;
import com.cytavo.client.SeismicPresentation;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.client.render.NullApparitions;
import com.cytavo.client.render.SellacityWeather;
import com.cytavo.client.render.TomClientEffects;
import com.cytavo.client.render.TurbineHighlights;
import com.cytavo.client.sound.AMRifleAudio;
import com.cytavo.particle.CursedParticles;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Per-level client effect state, acid rain particles and RBMK geometry refresh hooks. */
@Mixin(ClientLevel.class)
public abstract class MixinClientLevel implements CursedClientLevel {

	/**
	 * Each state is final and created once per level instance, so its accessor below returns the
	 * same object on every call for the life of that level.
	 */
	@Unique private final FalloutFieldsClient.LevelState cytavo$fallout = new FalloutFieldsClient.LevelState();
	@Unique private final DigammaClientEffects.LevelState cytavo$digamma = new DigammaClientEffects.LevelState();
	@Unique private final SeismicPresentation.LevelState cytavo$seismic = new SeismicPresentation.LevelState();
	@Unique private final RBMKJumpEffects.LevelState cytavo$rbmkJumps = new RBMKJumpEffects.LevelState();
	@Unique private final DfcClientEffects.LevelState cytavo$dfc = new DfcClientEffects.LevelState();
	@Unique private final NullApparitions.LevelState cytavo$apparitions = new NullApparitions.LevelState();
	@Unique private final TomClientEffects.LevelState cytavo$tom = new TomClientEffects.LevelState();
	@Unique private final TurbineHighlights.LevelState cytavo$turbineHighlights = new TurbineHighlights.LevelState();
	@Unique private final AMRifleAudio.LevelState cytavo$amRifleFans = new AMRifleAudio.LevelState();

	/**
	 * These accessors implement CursedClientLevel, so a ClientLevel cast to that interface reaches
	 * its state through them.
	 */
	@Override
	public FalloutFieldsClient.LevelState cytavo$fallout() {
		return cytavo$fallout;
	}

	@Override
	public DigammaClientEffects.LevelState cytavo$digamma() {
		return cytavo$digamma;
	}

	@Override
	public SeismicPresentation.LevelState cytavo$seismic() {
		return cytavo$seismic;
	}

	@Override
	public RBMKJumpEffects.LevelState cytavo$rbmkJumps() {
		return cytavo$rbmkJumps;
	}

	@Override
	public DfcClientEffects.LevelState cytavo$dfc() {
		return cytavo$dfc;
	}

	@Override
	public NullApparitions.LevelState cytavo$apparitions() {
		return cytavo$apparitions;
	}

	@Override
	public TomClientEffects.LevelState cytavo$tom() {
		return cytavo$tom;
	}

	@Override
	public TurbineHighlights.LevelState cytavo$turbineHighlights() {
		return cytavo$turbineHighlights;
	}

	@Override
	public AMRifleAudio.LevelState cytavo$amRifleFans() {
		return cytavo$amRifleFans;
	}

	// Replace vanilla rain splash particles under acidic weather with acid clouds and an occasional hiss.
	@WrapOperation(
		method = "tickWeatherEffects",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/client/multiplayer/ClientLevel;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"
		)
	)
	private void cytavo$acidSplash(
		ClientLevel level, ParticleOptions type, double x, double y, double z, double dx, double dy, double dz,
		Operation<Void> original,
		@Local(ordinal = 1) BlockPos down
	) {
		// Only RAIN splashes are replaced, and acidity is tested one block above the position
		// captured by @Local(ordinal = 1); every other particle falls through to the original
		// call.
		if (type == ParticleTypes.RAIN && SellacityWeather.acidic(level, down.above())) {
			var random = level.getRandom();
			// Roughly one replaced splash in ten spawns clouds, and nextInt(2) + 1 makes that one
			// or two clouds.
			if (random.nextInt(10) == 0) {
				int count = random.nextInt(2) + 1;
				// top is the splash's height above the block, so cloudY works out to about y +
				// 0.1; for example, y = 64.9 over block 64 gives top 0.9 and cloudY about 65.0.
				double top = y - down.getY();
				double cloudY = down.getY() + 0.1F + top;

				for (int i = 0; i < count; i++)
					level.addParticle(CursedParticles.ACID_CLOUD.get(), x, cloudY, z, 0, 0, 0);
			}

			// This roll is independent of the cloud roll: one splash in 900 plays the extinguish
			// sound at volume 0.1 with a pitch from 0.6 up to 0.8.
			if (random.nextInt(900) == 0)
				level.playLocalSound(down, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.AMBIENT, 0.1F, random.nextFloat() * 0.2F + 0.6F, false);

			// Returning here suppresses the vanilla splash even when neither a cloud nor a sound
			// was produced.
			return;
		}

		original.call(level, type, x, y, z, dx, dy, dz);
	}

	/**
	 * Runs after every client block update so RBMKJumpEffects can react to that position; the
	 * states and flags are not used.
	 */
	@Inject(method = "sendBlockUpdated", at = @At("TAIL"))
	private void cursed$refreshGeometry(BlockPos position, BlockState oldState, BlockState newState, int flags, CallbackInfo callback) {
		// The cast through Object is needed because the mixin class is not a ClientLevel subtype
		// at compile time.
		RBMKJumpEffects.blockChanged((ClientLevel) (Object) this, position);
	}

	@Inject(method = "onChunkLoaded", at = @At("TAIL"))
	private void cursed$chunkArrived(ChunkPos position, CallbackInfo callback) {
		RBMKJumpEffects.chunkChanged((ClientLevel) (Object) this, position);
	}

	/**
	 * Unloading reports the chunk position through the same chunkChanged call as loading.
	 */
	@Inject(method = "unload", at = @At("TAIL"))
	private void cursed$chunkRetired(LevelChunk chunk, CallbackInfo callback) {
		RBMKJumpEffects.chunkChanged((ClientLevel) (Object) this, chunk.getPos());
	}
}
