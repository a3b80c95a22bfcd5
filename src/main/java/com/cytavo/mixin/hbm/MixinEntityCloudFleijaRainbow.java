/*
 * Replaces the rainbow cloud's own tick with a growth loop in which scale rises by a rate each
 * server tick until it reaches the max age, which serves as the radius. After that the cloud
 * counts finish ticks and then discards itself. The server pushes changes to clients through
 * DfcCloudStatePayload, each tick and when a player starts watching, and clients take them in
 * through dfc$applyState and run client effects instead of this logic. A link to a FolkvangrEntity
 * lives only in memory, while its UUID is saved so the link can be looked up again after loading.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.effect.CloudFleijaRainbowEntity;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.data.CursedExplosionData;
import com.cytavo.entity.effect.DfcRainbowCloud;
import com.cytavo.entity.effect.FolkvangrEntity;
import com.cytavo.packet.DfcCloudStatePayload;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CloudFleijaRainbowEntity.class, remap = false)
public abstract class MixinEntityCloudFleijaRainbow extends Entity implements DfcRainbowCloud {
	/**
	 * Amount added to scale per tick. It is recomputed on every server tick, so 1 holds only until
	 * the first tick or a load sets it.
	 */
	@Unique private float cytavo$rate = 1;
	@Unique private boolean cytavo$finished;
	@Unique private boolean cytavo$anti;
	@Unique private int cytavo$effectsTicks;
	/**
	 * Used only by dfc$renderColor to draw shell colors.
	 */
	@Unique private final RandomSource cytavo$renderRandom = RandomSource.create();
	/**
	 * Long.MIN_VALUE works as a "no colors yet" marker, so the first call with any real render
	 * tick draws a fresh set.
	 */
	@Unique private long cytavo$renderTick = Long.MIN_VALUE;
	@Unique private int cytavo$renderColor0;
	@Unique private int cytavo$renderColor1;
	@Unique private int cytavo$renderColor2;
	@Unique private int cytavo$renderColor3;
	@Unique private int cytavo$renderColor4;

	@Shadow public float scale;
	@Shadow public abstract int getMaxAge();
	@Shadow public abstract void setMaxAge(int age);

	protected MixinEntityCloudFleijaRainbow(EntityType<?> type,Level level) { super(type,level); }

	@Override
	public synchronized int dfc$renderColor(long renderTick,int shell) {
		if (this.cytavo$renderTick!=renderTick) {
			RandomSource random = cytavo$renderRandom;
			cytavo$renderColor0 = cytavo$color(random);
			cytavo$renderColor1 = cytavo$color(random);
			cytavo$renderColor2 = cytavo$color(random);
			cytavo$renderColor3 = cytavo$color(random);
			cytavo$renderColor4 = cytavo$color(random);
			this.cytavo$renderTick = renderTick;
		}
		return switch (shell) {
			case 0 -> cytavo$renderColor0;
			case 1 -> cytavo$renderColor1;
			case 2 -> cytavo$renderColor2;
			case 3 -> cytavo$renderColor3;
			case 4 -> cytavo$renderColor4;
			default -> throw new IllegalArgumentException("Rainbow shell index outside 0..4: "+shell);
		};
	}

	@Unique private static int cytavo$color(RandomSource random) {
		// Colors are unstable display facts, not canonical simulation state.
		return ARGB.color(0xFF,random.nextInt(0x100),random.nextInt(0x100),random.nextInt(0x100));
	}
	/**
	 * Live reference that is never saved, while cytavo$owner holds the saved UUID of the same
	 * entity.
	 */
	@Unique private @Nullable FolkvangrEntity cytavo$bound;
	@Unique private @Nullable UUID cytavo$owner;
	/**
	 * Counts ticks since scale first reached the max age.
	 */
	@Unique private int cytavo$finishTimer;
	@Override
	public float dfc$tickrate() {
		return cytavo$rate;
	}

	@Override
	public int dfc$finishTicks() {
		return cytavo$finishTimer;
	}

	@Override
	public int dfc$effectsTicks() {
		return cytavo$effectsTicks;
	}

	@Override
	public void dfc$effectsTicks(int effectsTicks) {
		cytavo$effectsTicks = effectsTicks;
	}

	@Override
	public float dfc$scale() {
		return scale;
	}

	@Override
	public void dfc$scale(float scale) {
		this.scale = scale;
	}

	@Override
	public int dfc$radius() {
		return getMaxAge();
	}


	@Override
	public boolean dfc$finished() {
		return cytavo$finished;
	}

	@Override
	public boolean dfc$antischrab() {
		return cytavo$anti;
	}

	@Override
	public void dfc$antischrab(boolean anti) {
		// An unchanged value returns early, so no packet is sent, and only the server sends
		// updates.
		if (cytavo$anti == anti) return;
		cytavo$anti = anti;
		if (!level().isClientSide()) DfcCloudStatePayload.update(this);
	}

	@Override
	public @Nullable FolkvangrEntity dfc$bound() {
		return cytavo$bound;
	}

	@Override
	public void dfc$bind(FolkvangrEntity blast) {
		// Binding the same blast again is allowed, but binding a different one throws.
		if (cytavo$bound!=null&&cytavo$bound!=blast) throw new IllegalStateException("Folkvangr cloud has two owners");
		cytavo$bound = blast;
		cytavo$owner = blast.getUUID();
	}

	@Override
	public void dfc$applyState(float scale,float rate,int finishTicks,boolean finished,boolean anti) {
		this.scale = scale;
		cytavo$rate = rate;
		cytavo$finishTimer = finishTicks;
		cytavo$finished = finished;
		cytavo$anti = anti;
	}

	@Override
	public void startSeenByPlayer(ServerPlayer player) {
		super.startSeenByPlayer(player);
		// Gives a new viewer the full current state without waiting for the next tick's update.
		DfcCloudStatePayload.sendInitial(this,player);
	}

	@Inject(method = "tick",at = @At("HEAD"),cancellable = true)
	private void cytavo$tick(CallbackInfo callback) {
		// Cancelling at HEAD skips the original tick body, and super.tick() keeps the base Entity
		// ticking.
		callback.cancel();
		super.tick();
		if (level().isClientSide()) {
			DfcClientEffects.cloudTick(this);
			return;
		}
		if (!CursedExplosionData.allowsDestruction(level())) {
			discard();
			return;
		}
		// After a load cytavo$bound is null while cytavo$owner survives, so this lookup repeats on
		// each tick where the link is still null. The cast assumes the entity with that UUID is a
		// FolkvangrEntity.
		if (cytavo$bound==null&&cytavo$owner!=null&&level() instanceof ServerLevel level) {
			Entity host = level.getEntity(cytavo$owner);
			if (host!=null) ((FolkvangrEntity)host).restoreCloud(this);
		}
		if (scale>=getMaxAge()) {
			cytavo$finished = true;
			cytavo$finishTimer++;
			// Example: a max age of 100 gives ceil(10 + 10) + 10 = 30, so the cloud is discarded
			// on the tick its timer reaches 31.
			if (cytavo$finishTimer> (int)Math.ceil(10 + Math.sqrt(getMaxAge()))+10)
				discard();
		} else {
			if (level() instanceof ServerLevel level) {
				// While still growing, each tick spawns a visual-only lightning bolt 200 blocks
				// above the cloud.
				LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
				if (bolt != null) {
					bolt.snapTo(getX(),getY()+200,getZ());
					bolt.setVisualOnly(true);
					level.addFreshEntity(bolt);
				}
			}
		}
		// Clouds with no owner grow by 1 per tick, and owned clouds take their speed from
		// preferredSpeed of ceil(scale/16). For example, scale 40 passes 3.
		cytavo$rate = cytavo$bound==null&&cytavo$owner==null ? 1 : (float)FolkvangrEntity.preferredSpeed((int)Math.ceil(scale/16));
		scale+=cytavo$rate;
		DfcCloudStatePayload.update(this);
	}

	@Inject(method = "readAdditionalSaveData",at = @At("TAIL"))
	private void cytavo$load(ValueInput input,CallbackInfo callback) {
		cytavo$bound = null;
		cytavo$owner = input.read("cytavo_owner", UUIDUtil.CODEC).orElse(null);
		// With the key absent, max age becomes 0, so the next tick treats the cloud as finished at
		// once.
		setMaxAge(input.getIntOr("cytavo_radius",0));
		cytavo$rate = input.getFloatOr("cytavo_rate",1);
		scale = input.getFloatOr("cytavo_scale",0);
		cytavo$finishTimer = input.getIntOr("cytavo_finish",0);
		cytavo$finished = input.getBooleanOr("cytavo_finished",false);
		cytavo$anti = input.getBooleanOr("cytavo_anti",false);
	}

	@Inject(method = "addAdditionalSaveData",at = @At("TAIL"))
	private void cytavo$save(ValueOutput output,CallbackInfo callback) {
		// Saved only when set, and a missing key loads back as null, which means the unowned rate
		// of 1.
		if (cytavo$owner!=null)
			output.store("cytavo_owner", UUIDUtil.CODEC, cytavo$owner);
		output.putInt("cytavo_radius",getMaxAge());
		output.putFloat("cytavo_rate",cytavo$rate);
		output.putFloat("cytavo_scale",scale);
		output.putInt("cytavo_finish",cytavo$finishTimer);
		output.putBoolean("cytavo_finished",cytavo$finished);
		output.putBoolean("cytavo_anti",cytavo$anti);
	}
}
