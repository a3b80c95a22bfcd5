/*
 * Gun item whose shot is a delayed charge. primary moves an idle rifle into charging and starts
 * the CYCLE animation. orchestra plays the charge sound at animation tick 0, then at tick 11 plays
 * the fire sound and runs the receiver's fire callback, and fire spawns an AMRifleBeam aimed at
 * whatever AMRifleTargeting has committed. Every inventory tick on a living holder advances the
 * stored AMRifleState and streams fan-sound payloads to nearby players. It also updates the target
 * lock, or clears it when the rifle is not in a player's main hand.
 */
package com.cytavo.items.weapon;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.items.weapon.sedna.AkimboGhost;
import com.hbm.items.weapon.sedna.GunBaseNTItem;
import com.hbm.items.weapon.sedna.GunConfig;
import com.hbm.items.weapon.sedna.Receiver;
import com.hbm.items.weapon.sedna.mods.XWeaponModManager;
import com.hbm.packet.PacketWire;
import com.hbm.render.anim.AnimationEnums;
import com.hbm.sound.EntitySounds;
import com.hbm.util.GameTime;
import com.cytavo.entity.projectile.AMRifleBeam;
import com.cytavo.items.CursedItems;
import com.cytavo.packet.AMRifleFanPayload;
import com.cytavo.sound.CursedSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class AMRifleItem extends GunBaseNTItem {
	public AMRifleItem(Properties properties,GunConfig.Builder config) {
		super(WeaponQuality.SECRET,properties,new GunConfig.Builder[]{config});
	}
	public static boolean hasScope(ItemStack stack) {
		return XWeaponModManager.hasUpgrade(stack,0,XWeaponModManager.ID_SCOPE);
	}
	public static boolean hasRefractor(ItemStack stack) {
		return com.hbm.items.weapon.sedna.mods.XWeaponModManager.hasUpgrade(stack, 0, com.hbm.items.weapon.sedna.mods.XWeaponModManager.ID_LAS_SHOTGUN);
	}

	/**
	 * Acts only for server players and only when the gun is IDLE. AMRifleTicks.enter runs before
	 * the state is read. A rifle outside phase 0 (already charging, or still in its post-shot
	 * phase) is left alone.
	 */
	public static void primary(ItemStack stack,LambdaContext ctx) {
		if (!(ctx.entity()instanceof ServerPlayer player))
			return;
		if (getState(stack,ctx.configIndex()) != GunState.IDLE)
			return;
		AMRifleTicks.enter(stack,player.level());
		if (AMRifleContent.state(stack).phase() != 0)
			return;
		playAnimation(player,stack,AnimationEnums.GunAnimation.CYCLE,ctx.configIndex());
		setState(stack,ctx.configIndex(),GunState.COOLDOWN);
		// The 11-tick cooldown equals the CYCLE tick at which orchestra triggers the shot.
		setTimer(stack,ctx.configIndex(),11);
		AMRifleTicks.state(stack,AMRifleContent.state(stack).charging());
	}

	public static void orchestra(ItemStack stack,LambdaContext ctx) {
		AnimationEnums.GunAnimation animation = getLastAnim(stack,ctx.configIndex());
		int timer = getAnimTimer(stack,ctx.configIndex());
		// Re-equipping mid-charge drops phase 1 back to 0, so the pending shot at CYCLE tick 11 is
		// not taken.
		if (animation == AnimationEnums.GunAnimation.EQUIP) {
			AMRifleState state = AMRifleContent.state(stack);
			if (state.phase() == 1)
				AMRifleTicks.state(stack,state.cancelCharge());
		}
		// A CYCLE animation matters only while charging (phase 1). Tick 0 plays the charge sound,
		// and tick 11 plays the fire sound and runs the first receiver's fire callback.
		if (animation == AnimationEnums.GunAnimation.CYCLE && AMRifleContent.state(stack).phase() == 1) {
			if (timer == 0)
				EntitySounds.play(ctx.entity(),ctx.entity().blockPosition(),CursedSounds.CHARGE.get(), SoundSource.PLAYERS,10,1);
			if (timer == 11) {
				EntitySounds.play(ctx.entity(),ctx.entity().blockPosition(),CursedSounds.FIRE.get(), SoundSource.PLAYERS,10,1);
				ctx.config().getReceivers(stack).get(0).getOnFire(stack).accept(stack,ctx);
			}
		}
	}

	/**
	 * The beam starts from the receiver's offset, or from the scoped offset while aiming, with the
	 * components passed in z, y, x order. The target comes from AMRifleTargeting.committed for
	 * player shooters and is null otherwise. A refused spawn throws instead of quietly losing the
	 * shot.
	 */
	public static void fire(ItemStack stack,LambdaContext ctx) {
		LivingEntity shooter = ctx.entity();
		Receiver receiver = ctx.config().getReceivers(stack).get(0);
		Vec3 offset = getIsAiming(stack)
				? receiver.getProjectileOffsetScoped(stack)
				: receiver.getProjectileOffset(stack);
		Entity target = shooter instanceof ServerPlayer player ? AMRifleTargeting.committed(player,stack) : null;
		AMRifleBeam beam = new AMRifleBeam(shooter,target,hasRefractor(stack) ? 100f : 200f,offset.z,offset.y,offset.x);
		if (!shooter.level().addFreshEntity(beam))
			throw new IllegalStateException("AM rifle beam admission refused");
		// Moves the state to phase 2 and stamps it with the current game time in milliseconds.
		AMRifleTicks.state(stack,AMRifleContent.state(stack).fired(GameTime.millis(shooter.level())));
		// Wear grows by the bullet's wear and is capped at durability. For example, wear 95 plus
		// 10 with durability 100 stores 100.
		setWear(stack,ctx.configIndex(),Math.min(getWear(stack,ctx.configIndex())+CursedItems.AM_RIFLE_BULLET.wear,ctx.config().getDurability(stack)));
	}

	/**
	 * Non-living holders and akimbo ghost stacks get only the base tick. For all other holders,
	 * enter runs before the base tick, and the advanced state is written back only when it
	 * differs.
	 */
	@Override
	public void inventoryTick(ItemStack stack,ServerLevel level,Entity entity,@Nullable EquipmentSlot slot) {
		if (!(entity instanceof LivingEntity living) || AkimboGhost.isGhost(stack)) {
			super.inventoryTick(stack,level,entity,slot);
			return;
		}
		AMRifleTicks.enter(stack,level);
		super.inventoryTick(stack,level,entity,slot);
		AMRifleState old = AMRifleContent.state(stack);
		AMRifleState next = old.tick();
		if (!next.equals(old))
			AMRifleTicks.state(stack,next);
		// When the fan falls from above 10 to exactly 10, a single zero-volume, zero-pitch payload
		// goes to the whole dimension. While the fan is above 10, the current volume and pitch go
		// every tick to players within 128 blocks.
		if (old.fan() > 10 && next.fan() == 10)
			PacketWire.sendToDimension(new AMRifleFanPayload(entity.getId(),next.soundId(),0f,0f),level);
		if (next.fan() > 10)
			PacketWire.sendToAllAround(
					new AMRifleFanPayload(entity.getId(),next.soundId(),next.volume(),next.pitch()),
					new TargetPoint(level,entity.getX(),entity.getY(),entity.getZ(),128));
		// Only a player holding the rifle in the main hand keeps targeting. Any other holder or
		// slot resets the lock to NONE.
		if (entity instanceof ServerPlayer player && slot == EquipmentSlot.MAINHAND)
			AMRifleTargeting.tick(player,stack);
		else
			AMRifleTicks.lock(stack,AMRifleLock.NONE);
		// Called last so it sees both the state and the lock written above.
		AMRifleTicks.publish(stack,living,slot);
	}
}
