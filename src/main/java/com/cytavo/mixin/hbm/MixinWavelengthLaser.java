/*
 * Replaces the wavelength laser's server tick with its own beam routine, and rescales capacity,
 * feedback threshold and per-shot energy by wavelength ordinal. When enabled with a wavelength and
 * enough stored energy, a tick harms living entities in the beam box, pays the work energy, then
 * walks 3 to 23 blocks along the facing one level up. Separators along the way get the wavelength,
 * a DFC core takes energy and heat, and opaque blocks may be burned or converted and let the beam
 * pass. The tick writes the shadowed reach, receiverMissing, energy and wavelength fields, and the
 * helpers read them.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.SilexBlockEntity;
import com.hbm.blockentity.machine.WavelengthLaserBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.items.machine.EnumWavelengths;
import com.hbm.main.Polaroid;
import com.hbm.util.ChunkUtil;
import com.hbm.util.ContaminationUtil;
import com.cytavo.blockentity.machine.dfc.DfcCore;
import com.cytavo.blockentity.machine.dfc.DfcCoreEffects;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value= WavelengthLaserBlockEntity.class,remap = false)
abstract class MixinWavelengthLaser extends MachineBlockEntity {
	protected MixinWavelengthLaser(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
		super((BlockEntityType) type, pos, state, slots);
	}

	@Shadow public long energy;
	@Shadow public EnumWavelengths wavelength;
	@Shadow public boolean enabled;
	@Shadow public boolean receiverMissing;
	@Shadow public int reach;

	/**
	 * Capacity is fixed at 2,000,000,000 and the original value is discarded.
	 */
	@ModifyReturnValue(method = "getMaxPower", at = @At("RETURN"))
	private long cytavo$capacity(long original) {
		return 2_000_000_000L;
	}

	/**
	 * Doubles per wavelength ordinal: ordinal 0 gives 1,000 and ordinal 3 gives 8,000.
	 */
	@ModifyReturnValue(method = "feedbackThreshold", at = @At("RETURN"))
	private double cytavo$feedback(double original) {
		return 1_000.0 * Math.pow(2.0, this.wavelength.ordinal());
	}

	/**
	 * Quadruples per ordinal, truncated to long: ordinal 2 gives 1,000 × 16 = 16,000 per tick.
	 */
	@ModifyReturnValue(method = "workEnergy", at = @At("RETURN"))
	private long cytavo$workEnergy(long original) {
		return (long)(1_000.0 * Math.pow(4.0,this.wavelength.ordinal()));
	}

	/**
	 * Cancelling at HEAD means the original body never runs; everything it did must be done here.
	 */
	@Inject(method = "runServerOperation", at = @At("HEAD"), cancellable = true)
	private void cytavo$operation(CallbackInfo ci) {
		ci.cancel();

		WavelengthLaserBlockEntity $this = (WavelengthLaserBlockEntity)(Object)this;
		$this.chargeAndSelectWavelength();
		Direction facing = this.getBlockState().getValue(MultiblockCoreBlock.FACING);
		// inactiveFound marks that a usable separator was reached; collision marks that a
		// separator in this beam just had its wavelength changed, so later separators are broken
		// until a non-opaque block clears the flag.
		boolean inactiveFound = false;
		boolean collision = false;
		if (this.enabled && this.wavelength != EnumWavelengths.NULL) {
			long workEnergy = $this.workEnergy();
			if (this.energy >= workEnergy) {
				// Runs before the scan, so the hit box uses the reach left by the previous tick.
				cytavo$harm(facing);
				this.energy -= workEnergy;

				for(int s = 3; s < 24; ++s) {
					// Example: facing east (step 1, 0) at s = 5 the checked block is the laser
					// position plus (5, 1, 0).
					BlockPos rcPos = this.worldPosition.offset(facing.getStepX() * s,1,facing.getStepZ() * s);
					BlockState state = ChunkUtil.blockStateIfLoaded(this.level, rcPos);
					// An unloaded position ends the beam at that distance.
					if (state == null) {
						this.reach = s;
						this.receiverMissing = !inactiveFound;
						return;
					}

					if (WavelengthLaserBlockEntity.isSeparatorSurface(this.level, rcPos, state)) {
						// The separator's core block sits one step further along the beam and one
						// block lower than its surface.
						BlockPos cRcPos = rcPos.offset(facing.getStepX(),-1,facing.getStepZ());
						BlockEntity _cbe = ChunkUtil.blockEntityIfLoaded(this.level, cRcPos);
						if (_cbe instanceof SilexBlockEntity cbe) {
							Direction cFace = cbe.getBlockState().getValue(MultiblockCoreBlock.FACING);
							// Misaligned separators, ones closer than 5 blocks, or ones behind a
							// separator whose wavelength just changed are destroyed with drops,
							// and the beam keeps going.
							if (!WavelengthLaserBlockEntity.orientationCompatible(cFace, facing) || s < 5 || collision) {
								this.level.destroyBlock(cRcPos,true);
								continue;
							}

							inactiveFound = true;
							// Only a differing wavelength is supplied, and only that sets
							// collision.
							if (cbe.wavelength() != this.wavelength) {
								cbe.supplyWavelength(this.wavelength);
								collision = true;
							}
						}
						// A separator surface never stops the beam, whether or not a separator
						// block entity was found.
						continue;
					}

					if (state.is(ModBlocks.DFC_CORE.get())) {
						this.reach = s;
						// The beam ends at the core block either way; energy and heat go in only
						// when the DFC runtime is enabled and the block entity is a
						// DfcChamberBlockEntity.
						if (DfcRuntimeData.enabled() && ChunkUtil.blockEntityIfLoaded(this.level, rcPos) instanceof DfcChamberBlockEntity coreCheck) {
							cytavo$core(
									(ServerLevel)this.level,
									rcPos,coreCheck,workEnergy);
						}
						this.receiverMissing = !inactiveFound;
						return;
					}

					// TNT is treated as opaque here as well, so the beam can act on it.
					boolean opaque = WavelengthLaserBlockEntity.beamOpaque(state) || state.is(Blocks.TNT);
					if (opaque) {
						this.reach = s;
						// A false result means the block was replaced, and the beam continues past
						// it.
						if (cytavo$block(rcPos,state)) {
							this.receiverMissing = !inactiveFound;
							return;
						}
					} else {
						// A non-opaque block resets reach to the full 24 and clears collision for
						// separators further on.
						this.reach = 24;
						collision = false;
					}
				}

				// Reached when all 21 steps finish without ending the beam.
				this.receiverMissing = !inactiveFound;
				return;
			}

			// Too little energy for one shot clears the wavelength and drains the buffer.
			this.wavelength = EnumWavelengths.NULL;
			this.energy = 0L;
		}

		// A disabled laser or NULL wavelength leaves inactiveFound false, so receiverMissing
		// becomes true.
		this.receiverMissing = !inactiveFound;
	}
	@Unique
	private void cytavo$harm(Direction facing) {
		double sX = this.worldPosition.getX();
		double sY = this.worldPosition.getY();
		double sZ = this.worldPosition.getZ();
		int dist = this.reach-1;
		// The box runs from the laser to reach − 1 blocks ahead, 2 blocks tall and inset by 0.2;
		// e.g. x = 10, facing west, reach 5 gives x from 6.2 to 10.8.
		double boxX = Math.min(sX, sX + facing.getStepX() * dist);
		double boxY = sY;
		double boxZ = Math.min(sZ, sZ + facing.getStepZ() * dist);
		double bxX = Math.max(sX, sX + facing.getStepX() * dist);
		double bxY = sY + 2.0;
		double bxZ = Math.max(sZ, sZ + facing.getStepZ() * dist);
		AABB lBox = new AABB(boxX + .2, boxY + .2, boxZ + .2, bxX + .8, bxY - .2, bxZ + .8);
		List<LivingEntity> collided = this.level.getEntitiesOfClass(LivingEntity.class, lBox, EntitySelector.NO_SPECTATORS);
		// IR and any other unlisted wavelength leave entities untouched.
		for(LivingEntity col : collided) {
			if (this.wavelength == EnumWavelengths.VISIBLE) {
				col.addEffect(
						new MobEffectInstance(
								MobEffects.BLINDNESS,
								60 * 20 * 196608,
								0
						)
				);
			} else if (this.wavelength == EnumWavelengths.UV) {
				col.igniteForSeconds(10);
			} else if (this.wavelength == EnumWavelengths.GAMMA) {
				ContaminationUtil.contaminate(col,ContaminationUtil.HazardType.RADIATION,ContaminationUtil.ContaminationType.CREATIVE,25);
			} else if (this.wavelength == EnumWavelengths.DRX) {
				ContaminationUtil.applyDigammaData(col,0.1f);
			}
		}
	}
	@Unique
	private boolean cytavo$block(BlockPos rcPos,BlockState state) {
		float blastrst = state.getBlock().getExplosionResistance();
		// Overwritten by GAMMA and DRX; VISIBLE and UV keep fire.
		BlockState action = Blocks.FIRE.defaultBlockState();

		if (this.wavelength == EnumWavelengths.IR) {
			return true;
		} else if (this.wavelength == EnumWavelengths.VISIBLE) {
			// VISIBLE replaces only blocks with resistance under 10, on a 1-in-40 roll; anything
			// else just stops the beam.
			if (blastrst < 10 && this.level.getRandom().nextInt(40) == 0) {
				action = Blocks.FIRE.defaultBlockState();
			} else {
				return true;
			}
		} else if (this.wavelength == EnumWavelengths.UV) {
			if (blastrst < 100 && this.level.getRandom().nextInt(20) == 0) {
				action = Blocks.FIRE.defaultBlockState();
			} else {
				return true;
			}
		} else if (this.wavelength == EnumWavelengths.GAMMA) {
			// GAMMA reaches resistance below 3000 with a 1-in-5 chance and places balefire.
			if (blastrst < 3000 && this.level.getRandom().nextInt(5) == 0) {
				action = ModBlocks.BALEFIRE.get().defaultBlockState();
			} else {
				return true;
			}
		} else if (this.wavelength == EnumWavelengths.DRX) {
			// DRX replaces the block whatever its resistance, so it never stops the beam here.
			action = (Polaroid.isBalefireDay() ? ModBlocks.DIGAMMA_MATTER : ModBlocks.FIRE_DIGAMMA).get().defaultBlockState();
		} else {
			throw new IllegalStateException("Unknown Cursed FEL wavelength " + this.wavelength);
		}
		this.level.playSound(null, rcPos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0f, 1.0f);
		this.level.setBlockAndUpdate(rcPos, action);

		if (this.wavelength == EnumWavelengths.DRX) {
			// DRX also turns the block beneath into digamma ash.
			this.level.setBlockAndUpdate(rcPos.below(), ModBlocks.ASH_DIGAMMA.get().defaultBlockState());
		}
		return false;
	}
	@Unique
	private void cytavo$core(ServerLevel level,BlockPos rcPos,DfcCore core,long workEnergy) {
		// Energy injected is 200 × work energy: 16,000 per tick becomes 3,200,000.
		core.dfc$incomingSPK(workEnergy * 200);
		double tempInjection;
		if (this.wavelength == EnumWavelengths.IR) {
			tempInjection = 15.0;
		} else if (this.wavelength == EnumWavelengths.VISIBLE) {
			tempInjection = 7.0;
		} else if (this.wavelength == EnumWavelengths.UV) {
			tempInjection = 8.5;
		} else if (this.wavelength == EnumWavelengths.GAMMA) {
			tempInjection = 32.5;
		} else if (this.wavelength == EnumWavelengths.DRX) {
			tempInjection = 75.5;
		} else {
			throw new IllegalStateException("Unknown Cursed FEL wavelength " + this.wavelength);
		}
		// Only 40 % of the per-wavelength value is added: GAMMA adds 32.5 × 0.4 = 13 per tick.
		core.dfc$temperature(core.dfc$temperature() + (tempInjection * 0.4));

		if (this.wavelength == EnumWavelengths.GAMMA) {
			DfcCoreEffects.blast(level,rcPos,0x66FF33,5);
			RadiationSystemNT.incrementRad(level,rcPos,5,50);
		}
		if (this.wavelength == EnumWavelengths.DRX) {
			DfcCoreEffects.blast(level,rcPos,0xFF3333,10);
			cytavo$digamma(level,Vec3.atCenterOf(rcPos));
		}
	}
	@Unique
	private static void cytavo$digamma(ServerLevel level, Vec3 pos) {
		// The cube query is trimmed to a 64-block sphere below using eye distance.
		AABB box = new AABB(pos.subtract(64,64,64),pos.add(64,64,64));
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,box, EntitySelector.NO_SPECTATORS)) {
			if (e instanceof Ocelot) continue;
			double dist = e.getEyePosition().distanceTo(pos);
			if (dist > 64) continue;
			float intensity;
			// Intensity is 15 / d³ with d floored at 3.2: about 0.46 at or inside 3.2 blocks,
			// 0.015 at 10 blocks.
			dist = Math.max(dist,3.2);
			intensity = 15f / (float)(dist*dist*dist);
			ContaminationUtil.contaminate(e, ContaminationUtil.HazardType.DIGAMMA, ContaminationUtil.ContaminationType.DIGAMMA,intensity);
		}
	}
}
