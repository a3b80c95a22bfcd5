/*
 * Takes over CloudFleijaEntity so it can serve as a FolkvangrCloud: its scale grows every server
 * tick at a rate taken from its bound FolkvangrEntity, and its state is pushed to clients through
 * DfcCloudStatePayload. The server tick discards the cloud when destruction is disabled and
 * relinks a lost owner by UUID. It marks the cloud finished once scale reaches the max age, which
 * serves as its radius, and discards it after a finish delay. Client ticks only run client
 * effects. The owner UUID and growth state are saved and loaded with the entity data.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.effect.CloudFleijaEntity;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.data.CursedExplosionData;
import com.cytavo.entity.effect.FolkvangrCloud;
import com.cytavo.entity.effect.FolkvangrEntity;
import com.cytavo.packet.DfcCloudStatePayload;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

@Mixin(value=CloudFleijaEntity.class,remap=false)
public abstract class MixinEntityCloudFleija extends Entity implements FolkvangrCloud {
	/**
	 * Scale added per server tick; an unbound cloud without an owner stays at 1.
	 */
	@Unique private float cytavo$rate = 1;
	@Unique private boolean cytavo$finished;
	@Unique private boolean cytavo$anti;
	@Unique private int cytavo$effectsTicks;
	@Shadow public float scale;
	/**
	 * Bound to at most one FolkvangrEntity; see dfc$bind.
	 */
	@Unique private @Nullable FolkvangrEntity cytavo$bound;
	@Unique private @Nullable UUID cytavo$owner;
	/**
	 * Server ticks counted since scale reached the max age; drives the delayed discard.
	 */
	@Unique private int cytavo$finishTimer;
	@Shadow public abstract int getMaxAge();
	@Shadow public abstract void setMaxAge(int max);

	protected MixinEntityCloudFleija(EntityType<?> type,Level level) {
		super(type,level);
	}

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
	public void dfc$effectsTicks(int ticks) {
		cytavo$effectsTicks = ticks;
	}
	@Override
	public float dfc$scale() {
		return scale;
	}
	@Override
	public void dfc$scale(float next) {
		this.scale = next;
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
		// An unchanged value returns early, so no packet is sent; only the server sends the
		// update.
		if (cytavo$anti==anti) return;
		cytavo$anti = anti;
		if (!this.level().isClientSide()) DfcCloudStatePayload.update(this);
	}
	@Override
	public @Nullable FolkvangrEntity dfc$bound() {
		return cytavo$bound;
	}
	@Override
	public void dfc$bind(FolkvangrEntity folkvangr) {
		// Binding the same Folkvangr again is allowed, but a second, different one throws. The
		// UUID is kept so the link survives a save.
		if (cytavo$bound!=null&&cytavo$bound!=folkvangr) throw new IllegalStateException("Folkvangr cloud has two owners");
		cytavo$bound = folkvangr;
		cytavo$owner = folkvangr.getUUID();
	}

	@Override
	public void dfc$applyState(float next,float rate,int finishTimer,boolean finished,boolean anti) {
		// Writes all synced fields at once without sending an update, unlike the antischrab
		// setter.
		scale = next;
		cytavo$rate = rate;
		cytavo$finishTimer = finishTimer;
		cytavo$finished = finished;
		cytavo$anti = anti;
	}

	@Override
	public void startSeenByPlayer(ServerPlayer player) {
		super.startSeenByPlayer(player);
		// A player who starts tracking the cloud receives its full current state.
		DfcCloudStatePayload.sendInitial(this,player);
	}

	/// @code CloudFleijaEntity.tick
	@Inject(method="tick",at=@At("HEAD"),cancellable=true)
	private void cytavo$tick(CallbackInfo callback) {
		// The stock tick is cancelled, and only the base Entity tick runs before the replacement
		// logic.
		callback.cancel();
		super.tick();
		// replace whole thing
		if (this.level().isClientSide())
			DfcClientEffects.cloudTick(this);
		else {
			// When the level disallows destruction, the cloud is removed at once, before any
			// growth.
			if (!CursedExplosionData.allowsDestruction(level())) {
				discard();
				return;
			}
			// After a reload "cytavo$bound" is null, so the owner is looked up by UUID until it is
			// loaded and relinks.
			if (cytavo$bound==null&&cytavo$owner!=null&&level() instanceof ServerLevel world) {
				Entity owner = world.getEntity(cytavo$owner);
				if (owner!=null) ((FolkvangrEntity)owner).restoreCloud(this);
			}
			if (scale >= this.getMaxAge()) {
				cytavo$finished = true;
				cytavo$finishTimer++;
				// The finish delay grows with the radius. With max age 100, ceil(10 + 10) + 10 =
				// 30, so the cloud is discarded on the 31st finished tick. A load without
				// cytavo_radius gives max age 0, so the cloud finishes on its first tick.
				if (cytavo$finishTimer>(int)Math.ceil(10+Math.sqrt(getMaxAge()))+10)
					discard();
			} else if (level() instanceof ServerLevel world) {
				// visual-only lightning above the growing cloud
				LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(world,EntitySpawnReason.TRIGGERED);
				if (bolt != null) {
					bolt.snapTo(getX(),getY()+200,getZ());
					bolt.setVisualOnly(true);
					world.addFreshEntity(bolt);
				}
			}
			// A bound or owned cloud takes its rate from preferredSpeed of the scale in steps of
			// 16: scale 40 passes ceil(2.5) = 3. This also applies while the owner UUID is known
			// but the owner is not yet loaded.
			cytavo$rate = (cytavo$bound==null&&cytavo$owner==null)?1:(float)FolkvangrEntity.preferredSpeed((int)Math.ceil(scale/16d));
			scale+=cytavo$rate;
			// State is sent every server tick, after the scale has grown.
			DfcCloudStatePayload.update(this);
		}
	}
	@Inject(method="readAdditionalSaveData",at=@At("TAIL"))
	private void cytavo$load(ValueInput input,CallbackInfo callback) {
		// The link is rebuilt by the tick through "cytavo$owner", not from save data.
		cytavo$bound = null;
		cytavo$owner = input.read("cytavo_owner",UUIDUtil.CODEC).orElse(null);
		// Missing keys fall back to radius 0, rate 1, scale 0 and an unfinished cloud.
		this.setMaxAge(input.getIntOr("cytavo_radius",0));
		cytavo$rate = input.getFloatOr("cytavo_rate",1f);
		scale = input.getFloatOr("cytavo_scale",0f);
		cytavo$finishTimer = input.getIntOr("cytavo_finish",0);
		cytavo$finished = input.getBooleanOr("cytavo_finished",false);
		cytavo$anti = input.getBooleanOr("cytavo_anti",false);
	}
	@Inject(method="addAdditionalSaveData",at=@At("TAIL"))
	private void cytavo$save(ValueOutput output,CallbackInfo callback) {
		// The owner is written only when set, which matches the null default on load.
		if (cytavo$owner!=null) output.store("cytavo_owner",UUIDUtil.CODEC,cytavo$owner);
		output.putInt("cytavo_radius",this.getMaxAge());
		output.putFloat("cytavo_rate",cytavo$rate);
		output.putFloat("cytavo_scale",scale);
		output.putInt("cytavo_finish",cytavo$finishTimer);
		output.putBoolean("cytavo_finished",cytavo$finished);
		output.putBoolean("cytavo_anti",cytavo$anti);
	}
}
