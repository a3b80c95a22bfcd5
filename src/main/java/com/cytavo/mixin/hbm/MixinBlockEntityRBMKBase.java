/*
 * Adds three behaviours to every RBMK column block entity: a control endpoint, a damage counter
 * and a lid "jump" animation. The endpoint reports column data and lets manual control rods take
 * level and colour events. Each server tick, time spent above the heat limit builds the damage
 * counter, and past 1200 it triggers the column's meltdown. The same tick drives the lid jump from
 * that damage. The jump height reaches clients through extra sync unit 60, and the damage is saved
 * with the block entity.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKManualControlBlockEntity;
import com.hbm.blockentity.machine.rbmk.RodGroup;
import com.hbm.blocks.machine.rbmk.RBMKBlock;
import com.hbm.data.MachineData;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKDamage;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKEffects;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKMotion;
import com.cytavo.blocks.machine.pwr.RBMKSmokeContent;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.EndpointRefusalException;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.endpoint.CEControlQueries;
import com.cytavo.control.types.DataValue;
import com.cytavo.sound.CursedSounds;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RBMKBaseBlockEntity.class)
abstract class MixinBlockEntityRBMKBase extends MachineBlockEntity
	implements BlockEntityControllable, CursedRBMKDamage, CursedRBMKMotion {
	/**
	 * Column damage: it grows by at least 2 per tick while overheated, shrinks by 1 per tick
	 * otherwise, and never goes below 0 in the tick logic; above 1200 it forces a meltdown.
	 */
	@Unique private int cursed$damage;
	@Override
	public Map<String, DataValue> getQueryData() {
		return CEControlQueries.rbmk((RBMKBaseBlockEntity)(Object)this);
	}
	@Override
	public List<String> getInEvents() {
		// Only manual control rods accept events; every other column type advertises none and
		// ignores what it receives.
		return (Object)this instanceof RBMKManualControlBlockEntity
			? List.of("rbmk_ctrl_set_level", "rbmk_ctrl_set_color") : List.of();
	}
	@Override
	public void receiveEvent(BlockPos from, ControlEvent event) {
		Object self = this;
		if (self instanceof RBMKManualControlBlockEntity rod) {
			if (event.name.equals("rbmk_ctrl_set_level")) {
				// The event level is a percentage scaled to 0..1, so 40 becomes 0.4 and 150 is
				// clamped to 1.0.
				double target = Math.clamp(CEControlQueries.number(event, ControlEvents.LEVEL) / 100d, 0, 1);
				rod.setTarget(target);
			} else if (event.name.equals("rbmk_ctrl_set_color")) {
				float value = CEControlQueries.number(event, ControlEvents.COLOR);
				// A colour must be a whole number from -1 to RodGroup.VALUES.length - 1; 2.5, -2
				// or VALUES.length are refused with INVALID_COLOR.
				if (
							value != (int)value || value < -1 ||
							value >= RodGroup.VALUES.length
				)
					throw new EndpointRefusalException(ControlProblem.INVALID_COLOR, Float.toString(value));
				// -1 clears the rod's group by passing null, and any other accepted value indexes
				// RodGroup.VALUES.
				RodGroup color = value == -1 ? null : RodGroup.VALUES[(int)value];
				rod.setGroup(color);
			} else return;
		} else return;
	}
	@Inject(
		method = "meltdown()V",
		at = @At(
			value = "INVOKE",
			target = "Lcom/hbm/sound/WorldSounds;machine(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FF)V"
		)
	)
	private void cytavo$smokeAfterMeltdown(CallbackInfo ci,@Local(name = "minX") int minX,@Local(name = "maxX") int maxX,@Local(name = "minZ") int minZ,@Local(name = "maxZ") int maxZ,@Local(name = "avgX") double avgX,@Local(name = "avgZ") double avgZ) {
		// Runs inside meltdown() just before its WorldSounds.machine call, passing on the local
		// bounds and centre of the melted area that the meltdown has already worked out.
		RBMKSmokeContent.afterMeltdown((ServerLevel)level,worldPosition,minX,maxX,minZ,maxZ,avgX,avgZ);
	}

	@Shadow public double heat;

	@Shadow
	public abstract double maxHeat();

	@Shadow
	public abstract void meltdown();

	protected MixinBlockEntityRBMKBase(BlockEntityType<?> type, BlockPos position, BlockState state, int inventorySize) {
		super(type, position, state, inventorySize);
	}

	/**
	 * Heat seen on the previous tick, starting at 20, used to tell whether the column is still
	 * heating.
	 */
	@Unique private double cursed$lastHeat = 20;
	@Override public int cursed$damage() { return cursed$damage; }

	@Inject(method = "tickServer",at = @At("HEAD"),cancellable = true,remap = false)
	private void cursed$overheat(CallbackInfo ci) {
		int oldDamage = cursed$damage;
		// Damage builds only while heat exceeds maxHeat() and the RBMK_DISABLE_MELTDOWNS setting
		// is off; any other tick heals one point.
		if (heat > maxHeat() && !MachineData.RBMK_DISABLE_MELTDOWNS.get()) {
			// A column that is cooling but still overheated adds nothing unless it is at 2000 or
			// more.
			if (heat >= cursed$lastHeat || heat >= 2000) {
				// The bonus grows with heat above 3000: at 3500 it is 0, so +2 per tick, and at
				// 7000 it is 4000/2000 = 2, so +4; long arithmetic capped at Integer.MAX_VALUE
				// keeps the sum from overflowing.
				int plus = (int)(Math.max(0,heat-3000)/2000);
				cursed$damage = (int)Math.min(Integer.MAX_VALUE,cursed$damage + 2L + plus);
			}
		} else {
			cursed$damage = Math.max(0,cursed$damage-1);
		}
		if (oldDamage != cursed$damage) markChanged();
		// Past 1200 the base meltdown runs and the original tick is cancelled, so lastHeat is left
		// unchanged on that tick.
		if (cursed$damage > 1200) {
			meltdown();
			ci.cancel();
			return;
		} else
			cursed$lastHeat = heat;
		// The jump height is compared before and after the step so that sync unit 60 is resent
		// only when it changed.
		double lastJump = cursed$jumpHeight;
		cursed$jump((ServerLevel)getLevel());
		if (lastJump != cursed$jumpHeight)
			syncUnitsChanged(-1,0x1000_0000_0000_0000L);
	}
	/**
	 * Current lid lift height, never negative, sent to clients as sync unit 60.
	 */
	@Unique private double cursed$jumpHeight;

	/**
	 * True only if all four horizontal neighbours are loaded and each is another RBMKBlock or a
	 * solid full-model block; a neighbour in an unloaded chunk counts as open.
	 */
	@Unique private boolean cursed$surrounded(ServerLevel serverLevel,BlockPos pos) {
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			BlockPos pos2 = pos.relative(dir);
			BlockState state = ChunkUtil.blockStateIfLoaded(serverLevel,pos2);
			if (state != null) {
				if (state.getBlock() instanceof RBMKBlock)
					continue;
				if (state.isSolidRender() && state.getRenderShape() == RenderShape.MODEL)
					continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Falling is true from the moment the lid reaches its peak, or the damage has healed, until it
	 * lands; downwardSpeed grows each tick of that fall.
	 */
	@Unique private boolean cursed$falling;
	@Unique private float cursed$downwardSpeed;

	@Unique private void cursed$jump(ServerLevel serverLevel) {
		// Skips all work while the column is undamaged and the lid is resting.
		if (cursed$damage <= 0 && !cursed$falling && cursed$jumpHeight <= 0) return;
		BlockPos topPos = worldPosition;
		// Walks up through stacked blocks of the same kind to find the column's top block.
		Block block = serverLevel.getBlockState(worldPosition).getBlock();
		while (serverLevel.getBlockState(topPos.above()).getBlock() == block)
			topPos = topPos.above();
		// The column must be enclosed at its base, one block up and at its top; if any is exposed,
		// the animation freezes in its current state for that tick.
		if (!cursed$surrounded(serverLevel,worldPosition)) return;
		if (!cursed$surrounded(serverLevel,worldPosition.above())) return;
		if (!cursed$surrounded(serverLevel,topPos)) return;
		if (!cursed$falling) {
			if (cursed$damage > 0) {
				// The chance to start a jump rises with damage: the bound is (1200 - damage) / 3 +
				// 5, so damage 300 gives 1 in 305 per tick and damage 1200 gives 1 in 5.
				int rand = serverLevel.getRandom().nextInt(Math.max(1,(1200-cursed$damage)/3+5));
				// Once the lid has started rising it keeps rising every tick without rolling
				// again, and the start effects play only when the height is still 0.
				if (cursed$jumpHeight > 0 || rand == 0) {
					if (cursed$jumpHeight == 0)
						CursedRBMKEffects.jump(serverLevel,worldPosition,(int)(20+serverLevel.getRandom().nextInt(10)));
					// k is sqrt(damage / 1200) * 100, truncated. At damage 300, k = 50, so the lid
					// rises 0.025 per tick up to a peak of 0.25, reached in 10 ticks.
					int k = (int)(Math.pow((double)cursed$damage/1200.0,0.5)*100);
					final double jumpMultiplier = 0.0005;
					double jumpSpeed = k*jumpMultiplier;
					double jumpMax = k*0.005;
					cursed$jumpHeight += jumpSpeed;
					if (cursed$jumpHeight > jumpMax) {
						cursed$jumpHeight = jumpMax;
						cursed$falling = true;
					}
				}
			} else {
				// The damage has healed while the lid is up, so it drops straight into the falling
				// phase.
				cursed$falling = true;
			}
		} else {
			if (cursed$jumpHeight > 0) {
				// The fall speeds up by 0.05 each tick. From 0.25 the height goes 0.20, 0.10, then
				// 0, and on the next tick the lid lands.
				cursed$downwardSpeed += 0.05f;
				cursed$jumpHeight = Math.max(cursed$jumpHeight-cursed$downwardSpeed,0d);
			} else {
				// On landing, all motion state is reset and the lid sound plays four blocks above
				// the column.
				cursed$jumpHeight = 0;
				cursed$downwardSpeed = 0f;
				cursed$falling = false;
				serverLevel.playSound(null,worldPosition.getX(),worldPosition.getY()+4,worldPosition.getZ(),CursedSounds.RBMK_LID.get(),SoundSource.BLOCKS,2f,1.0F);
			}
		}
	}

	@ModifyReturnValue(method = "syncUnitMask",at = @At("RETURN"),remap = false)
	private long cursed$motionMask(long original) {
		// Bit 60 is added to the unit mask so that unit 60 is among the units the column syncs.
		return original | 0x1000_0000_0000_0000L;
	}

	@Inject(method = "writeSyncUnit",at = @At("HEAD"),cancellable = true,remap = false)
	private void cursed$writeMotion(int unit,ByteBuf data,CallbackInfo ci) {
		// Only unit 60 is handled here; every other unit falls through to the original writer.
		if (unit == 60) {
			data.writeDouble(cursed$jumpHeight);
			ci.cancel();
		}
	}

	@Inject(method = "readSyncUnit",at = @At("HEAD"),cancellable = true,remap = false)
	private void cursed$readMotion(int unit,ByteBuf data,CallbackInfo ci) {
		if (unit == 60) {
			double height = data.readDouble();
			// NaN, infinite or negative heights from the buffer are rejected instead of being
			// stored.
			if (!Double.isFinite(height) || height < 0.0d)
				throw new IllegalArgumentException("Invalid RBMK jump height");
			cursed$jumpHeight = height;
			ci.cancel();
		}
	}

	@Override public double cursed$jumpHeight() { return cursed$jumpHeight; }

	@Inject(method = "saveAdditional",at = @At("TAIL"))
	private void cursed$saveDamage(ValueOutput output,CallbackInfo ci) {
		output.putInt("cytavo_damage",cursed$damage);
	}

	@Inject(method = "loadAdditional",at = @At("TAIL"))
	private void cursed$loadDamage(ValueInput input,CallbackInfo ci) {
		// An older save with no damage key loads as 0, and a negative stored value is rejected.
		cursed$damage = input.getIntOr("cytavo_damage",0);
		if (cursed$damage < 0)
			throw new IllegalArgumentException("Negative saved RBMK column damage");
	}
}
