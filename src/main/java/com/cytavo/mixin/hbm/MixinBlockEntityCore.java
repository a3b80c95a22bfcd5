/*
 * Runs a replacement simulation for the chamber block entity while DfcRuntimeData.enabled() is
 * true. The tick, readout, fuel lookup, amplify, slot-rule and menu injections each defer to the
 * target code when it is false. Between server ticks, neighbouring blocks register absorbers,
 * pulsers, stabilization and component positions through the dfc$ methods. Each tick then turns
 * catalysts, the core item, both fuel tanks and queued pulses into temperature and contained
 * energy, hands energy to the absorbers, runs the pulser detonation and fault countdowns, and
 * clears the registrations. One extra sync unit carries the state to the client, and a versioned
 * child tag persists part of it.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.items.ModItems;
import com.hbm.items.machine.CatalystItem;
import com.hbm.items.special.AMSCoreItem;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.sound.SoundHandle;
import com.cytavo.blockentity.PeerList;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcAbsorber;
import com.cytavo.blockentity.machine.dfc.DfcCore;
import com.cytavo.blockentity.machine.dfc.DfcCoreAudio;
import com.cytavo.blockentity.machine.dfc.DfcCoreEffects;
import com.cytavo.blockentity.machine.dfc.DfcCoreFaults;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.inventory.container.DfcCoreMenu;
import com.cytavo.inventory.fluid.trait.FT_DFCFuel;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.machine.DfcCatalyst;
import com.cytavo.items.machine.DfcCoreItem;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Merged into DfcChamberBlockEntity by the Mixin library. It is abstract and extends
 * MachineBlockEntity so the shadowed fields and inherited calls compile. With remap = false,
 * target member names are used as written.
 */
@Mixin(value = DfcChamberBlockEntity.class,remap = false)
abstract class MixinBlockEntityCore extends MachineBlockEntity implements DfcCore, DfcCoreAudio, SyncUnitSchema {
	/**
	 * Sync unit index for the added state. Its mask bit is 1L << 8 = 256, clear of the bits 2, 4
	 * and 8 used for field, heat and color.
	 */
	@Unique private static final int CYTAVO_STATE_UNIT = 8;
	/**
	 * Contained energy at which containedFactor reaches 1. Above this level the temperature pull
	 * in the tick changes sign.
	 */
	@Unique private static final double CYTAVO_MAX_ENERGY = 10_000D;
	/**
	 * Hard cap on contained energy: 10,000 × 25,000 = 250,000,000. It is applied after each
	 * addition in the tick.
	 */
	@Unique private static final double CYTAVO_FAILSAFE = CYTAVO_MAX_ENERGY * 25_000D;

	/**
	 * Only indices 0 and 1 are read. Their fill fractions multiply, so an empty tank zeroes both
	 * ingest and generated energy.
	 */
	@Shadow @Final public FluidTankNTM[] tanks;
	@Shadow public int color;
	/**
	 * heat and field are zeroed at the end of every enabled server tick. A change to either sets
	 * its own sync bit.
	 */
	@Shadow public int heat;
	@Shadow public int field;
	@Unique private SoundHandle cytavo$sound;
	@Unique private SoundHandle cytavo$meltdownSound;
	@Unique private SoundHandle cytavo$overloadSound;
	@Unique private SoundHandle cytavo$extinguishSound;
	@Unique private SoundHandle cytavo$explosionsSound;
	/**
	 * The body never runs because the call links to the target's static method. While enabled,
	 * cytavo$fuel supplies the result.
	 */
	@Shadow public static float fuelCoefficient(Fluid fluid) { throw new AssertionError(); }
	@Unique private int cytavo$soundKind = -1;

	/**
	 * Kelvin-like core temperature, never negative. The core counts as active at 100 or more.
	 */
	@Unique private double cytavo$temperature;
	/**
	 * Summed by dfc$stabilize between ticks and zeroed at the end of each tick, so each tick only
	 * sees the stabilizers that reported since the last one.
	 */
	@Unique private double cytavo$stabilization;
	@Unique private double cytavo$displayStabilization;
	/**
	 * Energy held in the core, capped at CYTAVO_FAILSAFE and floored at 0 after transfer.
	 */
	@Unique private double cytavo$contained;
	/**
	 * Sum of the 20 expelHistory slots, so roughly the last second of output.
	 */
	@Unique private double cytavo$expelling;
	@Unique private double cytavo$potential;
	@Unique private double cytavo$gained;
	/**
	 * Collapse progress from 0 to 1, derived from explosionIn while a jammer holds the core.
	 */
	@Unique private double cytavo$collapsing;
	/**
	 * Pulse input queued since the last tick, in millionths of the raw charge. It is consumed and
	 * reset every tick.
	 */
	@Unique private double cytavo$incoming;

	@Unique private double cytavo$expelledSPK;
	/**
	 * Product-style combination of stabilizer modifiers. It resets to 1 each tick and seeds
	 * potential.
	 */
	@Unique private double cytavo$energyModifier = 1D;
	@Unique private boolean cytavo$hasCatalysts;
	@Unique private boolean cytavo$wasActive;
	@Unique private boolean cytavo$wasBoosted;
	@Unique private int cytavo$stabilizers;
	@Unique private int cytavo$lastStabilizers;
	@Unique private int cytavo$lastAbsorberCount;
	/**
	 * Default melting point used until both catalysts set it.
	 */
	@Unique private int cytavo$melting = 2_250;
	@Unique private int cytavo$catalystColor = 0xffffff;
	/**
	 * Core kind code from cytavo$coreType, -1 when the slot holds none of the known cores.
	 */
	@Unique private int cytavo$coreType = -1;

	/**
	 * Render-side random state. It is cached per render tick and branch by dfc$renderRandom.
	 */
	@Unique private final RandomSource cytavo$renderRandom = RandomSource.create();
	@Unique private long cytavo$renderTick = Long.MIN_VALUE;
	@Unique private long cytavo$renderEntropy;
	@Unique private int cytavo$renderBranch = Integer.MIN_VALUE;
	@Unique private int cytavo$shockCooldown;
	@Unique private int cytavo$activationParticles;
	@Unique private int cytavo$sampleIndex;
	@Unique private final double[] cytavo$expelHistory = new double[20];

	@Unique private final PeerList<DfcReceiverBlockEntity> cytavo$absorbers = new PeerList<>();
	@Unique private final PeerList<CorePulserBlockEntity> cytavo$pulsers = new PeerList<>();
	@Unique private final LongOpenHashSet cytavo$components = new LongOpenHashSet();
	@Unique private final LongOpenHashSet cytavo$previousComponents = new LongOpenHashSet();
	/**
	 * Volatile and replaced as a whole array on each sync read, so readers outside the sync path
	 * see either the old or the new list, never a partial one.
	 */
	@Unique private volatile long[] cytavo$renderComponents = new long[0];
	@Unique private boolean cytavo$detonation;
	@Unique private int cytavo$detonationTicks;
	@Unique private int cytavo$lastPulserCount;
	@Unique private int cytavo$overloadTicks;
	/**
	 * Seconds left in the collapse countdown. A negative value means no countdown is running.
	 */
	@Unique private double cytavo$explosionIn = -1D;
	@Unique private BlockPos cytavo$jammer;
	/**
	 * Game time of the last countdown step. Elapsed ticks divided by 20 give the seconds to
	 * subtract.
	 */
	@Unique private long cytavo$explosionClock;
	/**
	 * Once set, every later enabled tick returns at once.
	 */
	@Unique private boolean cytavo$destroyed;
	@Unique private boolean cytavo$finalPhase;

	/**
	 * Client-only animation values advanced in tickClient.
	 */
	@Unique private float cytavo$ringAngle;
	@Unique private float cytavo$ringSpinSpeed = 18F;
	@Unique private float cytavo$angle;
	@Unique private float cytavo$ringAlpha;
	@Unique private double cytavo$dialMaximum = 0.95D;

	protected MixinBlockEntityCore(BlockEntityType<?> type, BlockPos pos, BlockState state, int stackSize) {
		super(type, pos, state, stackSize);
	}

	/**
	 * Draws new values only when the tick or branch differs from the cached pair, so repeated
	 * calls within one render tick agree. Branch -2 yields 1 with a 1-in-50 chance. Branches 2 and
	 * 3 pack five digits 0–9 into 4-bit fields, so digits 3 and 7 first give 3 | 7 << 4 = 115.
	 * Branch 2 also puts float bits in the upper 32 bits. Any other branch yields 0. The method is
	 * synchronized, so concurrent callers see a consistent cache.
	 */
	@Override
	public synchronized long dfc$renderRandom(long renderTick, int branch) {
		if (cytavo$renderTick != renderTick || cytavo$renderBranch != branch) {
			RandomSource random = cytavo$renderRandom;
			long encoded = 0L;
			if (branch == -2) {
				encoded = random.nextInt(50) == 0 ? 1L : 0L;
			} else if (branch == 2 || branch == 3) {
				for (int t = 0; t < 5; ++t) encoded |= (long)random.nextInt(10) << t * 4;
				if (branch == 2) {
					encoded |= (long)Float.floatToRawIntBits(random.nextFloat()) << 32;
				}
			}
			cytavo$renderEntropy = encoded;
			cytavo$renderBranch = branch;
			cytavo$renderTick = renderTick;
		}
		return cytavo$renderEntropy;
	}

	@Inject(at = @At("HEAD"), method = "tickServer", cancellable = true)
	private void cytavo$tick(CallbackInfo callback) {
		if (!DfcRuntimeData.enabled()) return;
		callback.cancel();
		// The original tick was already cancelled, so a destroyed core does nothing at all.
		if (cytavo$destroyed) return;
		ServerLevel level = (ServerLevel)this.level;

		// cytavo$components collects positions reported since the last tick. It is compared with
		// the previous set, copied into it and then cleared for the next round, so
		// cytavo$previousComponents always holds the last complete set. That set is what gets
		// synced.
		boolean componentsChanged = !cytavo$previousComponents.equals(cytavo$components);
		// Snapshots taken before any change. The end of the tick compares against them to decide
		// which sync units to mark.
		BlockPos oldJammer = cytavo$jammer;
		int oldHeat = this.heat;
		int oldField = this.field;
		double oldExpelledSPK = cytavo$expelledSPK;
		double oldTemperature = cytavo$temperature;
		double oldDisplayStabilization = cytavo$displayStabilization;
		double oldContained = cytavo$contained;
		double oldExpelling = cytavo$expelling;
		double oldPotential = cytavo$potential;
		double oldGained = cytavo$gained;
		double oldCollapsing = cytavo$collapsing;
		int oldAbsorberCount = cytavo$lastAbsorberCount;
		int oldMelting = cytavo$melting;
		int oldColor = this.color;
		int oldCatalystColor = cytavo$catalystColor;
		int oldCoreType = cytavo$coreType;
		int oldDetonationTicks = cytavo$detonationTicks;
		int oldPulserCount = cytavo$lastPulserCount;
		int oldStabilizers = cytavo$lastStabilizers;
		boolean oldHasCatalysts = cytavo$hasCatalysts;
		boolean oldFinalPhase = cytavo$finalPhase;
		boolean oldDetonation = cytavo$detonation;

		cytavo$previousComponents.clear();
		cytavo$previousComponents.addAll(cytavo$components);
		cytavo$components.clear();

		// True only on the tick the pulsers remove the block. No further state may be touched
		// after that.
		if (cytavo$tickDetonation(level)) return;

		// Baselines for the markChanged check, which covers fewer fields than the sync check.
		double initialTemperature = cytavo$temperature;
		double initialContained = cytavo$contained;
		boolean initialActive = cytavo$wasActive;

		// Publishes the stabilizer count gathered since the last tick, then restarts the count for
		// the next one.
		cytavo$lastStabilizers = cytavo$stabilizers;
		cytavo$stabilizers = 0;
		// A 20-slot ring buffer. The slot is zeroed first so a tick without a catalyst pair
		// records 0, and cytavo$expelling sums all 20 slots.
		cytavo$sampleIndex = (cytavo$sampleIndex + 1) % 20;
		cytavo$expelHistory[cytavo$sampleIndex] = 0D;
		// Slots 0 and 2 hold catalysts and slot 1 holds the core, matching cytavo$slot.
		ItemStack firstCatalyst = this.inventory.get(0);
		ItemStack secondCatalyst = this.inventory.get(2);
		ItemStack core = this.inventory.get(1);
		cytavo$hasCatalysts = firstCatalyst.getItem() instanceof CatalystItem && secondCatalyst.getItem() instanceof CatalystItem;
		// Missing catalysts count as 100 damage, so cytavo$handleFault treats a hot core without
		// both catalysts as faulted.
		double firstDamage = 100D;
		double secondDamage = 100D;
		if (cytavo$hasCatalysts) {
			firstDamage = firstCatalyst.getOrDefault(CursedDataComponents.CATALYST_DAMAGE.get(), 0D);
			secondDamage = secondCatalyst.getOrDefault(CursedDataComponents.CATALYST_DAMAGE.get(), 0D);
			int firstColor = CatalystItem.getColor(firstCatalyst);
			int secondColor = CatalystItem.getColor(secondCatalyst);
			// Averages each channel. For example, 0xFF0000 and 0x0000FF give 127 red and 127 blue,
			// which is 0x7F007F.
			cytavo$catalystColor = ((((firstColor >>> 16) & 255) + ((secondColor >>> 16) & 255)) / 2 << 16)
					| ((((firstColor >>> 8) & 255) + ((secondColor >>> 8) & 255)) / 2 << 8)
					| (((firstColor & 255) + (secondColor & 255)) / 2);
			// Uses the worse catalyst's damage, squared. At 50 damage the transition is 0.25; at
			// 100 the displayed colour is fully random.
			double transition = Math.pow(Math.max(firstDamage, secondDamage) / 100D, 2D);
			int mixedRed = cytavo$mixChannel((cytavo$catalystColor >>> 16) & 255, level.getRandom().nextFloat(), transition);
			int mixedGreen = cytavo$mixChannel((cytavo$catalystColor >>> 8) & 255, level.getRandom().nextFloat(), transition);
			int mixedBlue = cytavo$mixChannel(cytavo$catalystColor & 255, level.getRandom().nextFloat(), transition);
			this.color = (mixedRed << 16) | (mixedGreen << 8) | mixedBlue;
		} else {
			this.color = 0;
		}
		this.cytavo$expelledSPK = 0D;
		cytavo$coreType = cytavo$coreType(core);
		// The simulation runs only with both catalysts and a known core. Otherwise temperature and
		// energy stay as they are this tick, and expelledSPK and the history slot stay 0.
		if (cytavo$hasCatalysts && (core.getItem() instanceof AMSCoreItem || core.is(ModItems.GLITCH.get()))) {
			// These casts throw ClassCastException if a CatalystItem does not implement
			// DfcCatalyst.
			DfcCatalyst firstDfc = (DfcCatalyst)firstCatalyst.getItem();
			DfcCatalyst secondDfc = (DfcCatalyst)secondCatalyst.getItem();
			// The lower of the two catalyst melting points, capped at 1,500,000.
			cytavo$melting = Math.min(1_500_000, Math.min(firstDfc.dfc$meltingTemperature(), secondDfc.dfc$meltingTemperature()));
			// The glitch item uses fixed values: power 7,500, heat 0.4 and fuel 3.
			int corePower = core.is(ModItems.GLITCH.get()) ? 7_500 : ((DfcCoreItem)core.getItem()).dfc$power();
			float coreHeat = core.is(ModItems.GLITCH.get()) ? (float)0.4 : ((DfcCoreItem)core.getItem()).dfc$heatModifier();
			float coreFuel = core.is(ModItems.GLITCH.get()) ? 3 : ((DfcCoreItem)core.getItem()).dfc$fuelModifier();
			// addExact throws ArithmeticException rather than wrapping if the two powers overflow
			// a long.
			long catalystPower = Math.addExact(firstDfc.dfc$absolutePower(), secondDfc.dfc$absolutePower());
			float powerModifier = firstDfc.dfc$powerModifier() * secondDfc.dfc$powerModifier();
			float heatModifier = firstDfc.dfc$heatModifier() * secondDfc.dfc$heatModifier();
			float fuelModifier = firstDfc.dfc$fuelModifier() * secondDfc.dfc$fuelModifier();
			double leftFuel = (double)this.tanks[0].getFill() / (double)this.tanks[0].getMaxFill();
			double rightFuel = (double)this.tanks[1].getFill() / (double)this.tanks[1].getMaxFill();
			// While enabled, this goes through cytavo$fuel, so a fluid without the DFC fuel trait
			// gives 0 and stops generation.
			double combinedFuel = fuelCoefficient(tanks[0].getTankType()) * fuelCoefficient(tanks[1].getTankType());
			double meltingFactor = cytavo$temperature / cytavo$melting;
			double containedFactor = cytavo$contained / CYTAVO_MAX_ENERGY;

			cytavo$potential = cytavo$energyModifier;
			if (cytavo$temperature >= 100D) {
				if (!cytavo$wasActive) {
					cytavo$wasActive = true;
					// At 599 the detonation adds 25,000 degrees. Skipping the activation effects
					// there keeps that jump from replaying them.
					if (cytavo$detonationTicks < 599) {
						DfcCoreEffects.activate(level, this.worldPosition, cytavo$catalystColor);
						cytavo$activationParticles = 20;
					}
				}
				if (cytavo$activationParticles > 0) {
					DfcCoreEffects.blast(level, this.worldPosition, cytavo$catalystColor, 250);
					--cytavo$activationParticles;
				}
				// With meltingFactor 1 the boost is 10. The random share is divided by both
				// stabilization divisors, so stabilizers damp it.
				double potentialBoost = Math.pow(meltingFactor, 0.65) * 10D;
				cytavo$potential += level.getRandom().nextDouble() * potentialBoost / cytavo$stabilizationDivAlt() / cytavo$stabilizationDiv()
						+ Math.pow(cytavo$collapsing, 0.666) * 66D;
			} else {
				cytavo$wasActive = false;
			}

			// Both tanks lose the same amount, capped at their fill. For example, incoming 4 with
			// modifiers of 1 gives ceil(√4) = 2 per tank, and no pulse gives 0.
			int fuelUse = (int)Math.ceil(Math.pow(cytavo$incoming * fuelModifier * coreFuel, 0.5));
			for (FluidTankNTM tank : this.tanks) {
				int removed = Math.min(fuelUse, tank.getFill());
				if (removed <= 0) continue;
				tank.setFill(tank.getFill() - removed);
				markChanged();
			}

			double effectiveInput = powerModifier * cytavo$energyModifier;
			// Zero incoming gives baseIngest 0, and the 1.2^potential factor grows it as potential
			// rises.
			double baseIngest = (Math.pow(Math.pow(cytavo$incoming, 0.333) + 1D, 0.333) - 1D) * 6.666 / 3D * Math.pow(1.2, cytavo$potential);
			double ingest = (baseIngest * corePower + Math.pow(Math.max(0D, cytavo$incoming - baseIngest), 0.9)) * effectiveInput * leftFuel * rightFuel / 666D;
			// Temperature above 10,000 adds nothing more. The 0.9^potential factor holds back the
			// linear potential term.
			double generated = Math.pow(Math.min(cytavo$temperature, 10_000D) / 100D, 0.75) * corePower * cytavo$potential * effectiveInput * leftFuel * rightFuel * combinedFuel / 20D * Math.pow(0.9, cytavo$potential);
			ingest = Math.max(ingest, 0D);
			generated = Math.max(generated, 0D);
			// Each addition is capped separately, so contained never passes the failsafe in
			// between.
			this.cytavo$contained = Math.min(this.cytavo$contained + ingest, CYTAVO_FAILSAFE);
			this.cytavo$contained = Math.min(this.cytavo$contained + generated, CYTAVO_FAILSAFE);

			double targetTemperature = cytavo$temperature;
			targetTemperature += Math.pow(baseIngest * 666D * heatModifier, 2D / (1D + cytavo$stabilization)) * (1D - meltingFactor / 2D) * coreHeat * Math.pow(cytavo$potential, 0.25);
			// Recorded before take() empties the list below.
			this.cytavo$lastAbsorberCount = this.cytavo$absorbers.size();
			// Starting at 0.001 keeps the later divisions defined when no absorber reported.
			double drainedTotal = 0.001D;
			for (int i = 0; i < this.cytavo$absorbers.size(); ++i) drainedTotal += this.cytavo$absorbers.get(i).dfc$level();
			// At collapsing 0.5 this gives 0.25 × 500,000 = 125,000. Only the part beyond this
			// tick's ingest and generation is added.
			double collapseEnergy = Math.pow(cytavo$collapsing, 2D) * (CYTAVO_MAX_ENERGY * 50D);
			cytavo$contained += Math.max(collapseEnergy - ingest - generated, 0D);
			cytavo$contained = Math.min(cytavo$contained, CYTAVO_FAILSAFE);
			// Taken before the transfer, so it shows energy held before absorbers drained it.
			this.cytavo$gained = this.cytavo$contained;
			// The exponent moves from 0.75 toward 1 as absorber levels rise. With drainedTotal 1
			// it is 0.875.
			double transferPower = Math.pow(this.cytavo$contained, 0.75 + 0.25 * (1D - 1D / (1D + drainedTotal))) * drainedTotal;
			double expelled = 0D;
			// take() consumes each absorber. In the final phase every absorber is told to explode
			// and receives nothing.
			while (!this.cytavo$absorbers.isEmpty()) {
				DfcAbsorber absorber = this.cytavo$absorbers.take();
				if (cytavo$finalPhase) {
					absorber.dfc$explode();
					continue;
				}
				// Each share is proportional to the absorber's level and is sent as a whole number
				// of millionths, so the fraction below one millionth is dropped.
				long energyShare = (long)(transferPower / drainedTotal * absorber.dfc$level() * 1E6);
				this.cytavo$contained -= energyShare / 1E6;
				expelled += energyShare / 1E6;
				double pulse = (catalystPower * Math.pow(meltingFactor, 0.1) + cytavo$incoming * 2_000_000D) / drainedTotal * absorber.dfc$level();
				absorber.dfc$receiveFromCore(energyShare, (long)Math.min(pulse, Long.MAX_VALUE));
			}
			cytavo$expelledSPK = expelled;
			cytavo$expelHistory[cytavo$sampleIndex] = expelled;
			// Truncation and the level weighting can overdraw, so the result is floored at 0.
			this.cytavo$contained = Math.max(this.cytavo$contained, 0D);

			// difference is positive while contained is below CYTAVO_MAX_ENERGY, which pulls the
			// target down, and negative above it, which pushes it up. The push is scaled by
			// meltingFactor.
			double difference = 1D - containedFactor;
			targetTemperature -= Math.pow(Math.abs(difference), 0.5) * Math.signum(difference) * meltingFactor;
			// This cooling grows with (T / melting)^4. Because pow(|d|, 0.01) is near 1, its
			// weight is near 1 below max energy and near 0 above it.
			targetTemperature -= Math.max(0D, Math.pow(cytavo$temperature / cytavo$melting, 4D) * cytavo$temperature * cytavo$stabilizationDivAlt())
					* (0.5 + Math.pow(Math.abs(difference), 0.01) * Math.signum(difference) / 2D);
			targetTemperature = Math.clamp(targetTemperature, 0D, 5_000_000D);

			double temperatureDelta = targetTemperature - cytavo$temperature;
			// Normally the temperature moves by √|delta|. For example, a delta of 10,000 gives a
			// step of 100. Only rises are limited, to about 1,000–2,000; drops are not.
			if (!cytavo$finalPhase) {
				double maximumChange = 1_000 + level.getRandom().nextInt(1_000) + level.getRandom().nextDouble();
				this.cytavo$temperature += Math.min(Math.pow(Math.abs(temperatureDelta), 0.5) * Math.signum(temperatureDelta), maximumChange);
			} else {
				// In the final phase the temperature climbs 10,000 to 15,000 per tick regardless
				// of the target.
				this.cytavo$temperature += level.getRandom().nextInt(5_000) + 10_000 + level.getRandom().nextDouble();
			}
			this.cytavo$temperature = Math.max(this.cytavo$temperature, 0D);

			if (cytavo$shockCooldown > 0) cytavo$shockCooldown--;
			double threshold = 225_000D;
			// The trigger level is random, between about 666,000 and 15,566,000. For example, at
			// 1,000,000 contained, shocks = 5, the loop runs 2 times since 5^0.25 ≈ 1.5, and
			// 1,125,000 is removed, leaving 0.
			if (cytavo$contained >= 100_000 * (level.getRandom().nextInt(150) + 6.66) + 1 / 2D && cytavo$shockCooldown <= 0) {
				double shocks = Math.ceil(cytavo$contained / threshold);
				for (int i = 0; i < Math.pow(shocks, 0.25); ++i) {
					DfcCoreEffects.shock(level, this.worldPosition);
				}
				DfcCoreEffects.shockSound(level, this.worldPosition);
				this.cytavo$contained = Math.max(this.cytavo$contained - shocks * threshold, 0D);
				// The cooldown is 100 ticks at collapsing 0 and 10 ticks at collapsing 1.
				cytavo$shockCooldown = 100 - (int)(90D * Math.pow(cytavo$collapsing, 1.75));
			}
			// Damage rises 0.5 per tick at or above a catalyst's own melting point and falls 1/6
			// below it. From 0, that is 200 ticks to reach 100 and 600 ticks to recover.
			double nextFirstDamage = Math.clamp(firstDamage + (cytavo$temperature >= firstDfc.dfc$meltingTemperature() ? 0.5 : -1 / 6D), 0, 100);
			double nextSecondDamage = Math.clamp(secondDamage + (cytavo$temperature >= secondDfc.dfc$meltingTemperature() ? 0.5 : -1 / 6D), 0, 100);
			if (nextFirstDamage != firstDamage) {
				// At 0 the component is removed, so getOrDefault later reads the default of 0.
				if (nextFirstDamage == 0D) firstCatalyst.remove(CursedDataComponents.CATALYST_DAMAGE.get());
				else firstCatalyst.set(CursedDataComponents.CATALYST_DAMAGE.get(), nextFirstDamage);
				this.setChanged();
			}
			if (nextSecondDamage != secondDamage) {
				if (nextSecondDamage == 0D) secondCatalyst.remove(CursedDataComponents.CATALYST_DAMAGE.get());
				else secondCatalyst.set(CursedDataComponents.CATALYST_DAMAGE.get(), nextSecondDamage);
				this.setChanged();
			}
		}

		// Receives the damage read at the start of the tick. With a catalyst missing, that is 100.
		cytavo$handleFault(level, firstDamage, secondDamage);

		cytavo$expelling = 0D;
		for (double value : cytavo$expelHistory) cytavo$expelling += value;
		// Records whether any pulse arrived, then drops the queue, so each pulse counts in exactly
		// one tick.
		this.cytavo$wasBoosted = this.cytavo$incoming > 0D;
		this.cytavo$incoming = 0D;
		this.cytavo$energyModifier = 1D;
		// Also clears absorbers that registered on a tick when the simulation did not run.
		this.cytavo$absorbers.clear();
		if (this.cytavo$temperature > 100D) DfcCoreFaults.vaporize(level, (DfcChamberBlockEntity)(Object)this);
		// Kept for the client, because cytavo$stabilization is zeroed below and rebuilt by
		// stabilizers.
		this.cytavo$displayStabilization = this.cytavo$stabilization;
		this.heat = 0;
		this.field = 0;
		this.cytavo$stabilization = 0;
		if (this.cytavo$collapsing > 0D) DfcCoreFaults.pull(level, (DfcChamberBlockEntity)(Object)this);

		// Any change to these marks the block changed, which is separate from the sync flags.
		if (cytavo$temperature != initialTemperature || cytavo$contained != initialContained
				|| cytavo$wasActive != initialActive || oldDetonation != cytavo$detonation
				|| oldPulserCount != cytavo$lastPulserCount) markChanged();
		long changedUnits = 0L;
		if (componentsChanged || !Objects.equals(oldJammer, cytavo$jammer)
				|| oldExpelledSPK != cytavo$expelledSPK || oldTemperature != cytavo$temperature
				|| oldDisplayStabilization != cytavo$displayStabilization || oldContained != cytavo$contained
				|| oldExpelling != cytavo$expelling || oldPotential != cytavo$potential
				|| oldGained != cytavo$gained || oldCollapsing != cytavo$collapsing
				|| oldAbsorberCount != cytavo$lastAbsorberCount || oldMelting != cytavo$melting
				|| oldColor != this.color || oldCatalystColor != cytavo$catalystColor
				|| oldCoreType != cytavo$coreType || oldDetonationTicks != cytavo$detonationTicks
				|| oldPulserCount != cytavo$lastPulserCount || oldStabilizers != cytavo$lastStabilizers
				|| oldHasCatalysts != cytavo$hasCatalysts || oldFinalPhase != cytavo$finalPhase
				|| oldDetonation != cytavo$detonation) {
			// One flag covers the whole added state, so the full unit is resent whenever any of
			// its fields changes.
			changedUnits |= 1L << CYTAVO_STATE_UNIT;
		}
		if (oldColor != this.color) changedUnits |= 8L;
		if (oldHeat != this.heat) changedUnits |= 4L;
		if (oldField != this.field) changedUnits |= 2L;
		if (changedUnits != 0L) syncUnitsChanged(1, changedUnits);
		this.networkPackNT(250);
	}

	/**
	 * Pulsers register between ticks and are cleared here every time. A change in pulser count
	 * restarts the count from 0. From tick 480 the core plays the overload effect and then shakes
	 * every 5 ticks. At 599 it adds 25,000 degrees. At 600 it removes the block and returns true.
	 * With no pulsers, detonation turns off.
	 */
	@Unique
	private boolean cytavo$tickDetonation(ServerLevel level) {
		if (cytavo$pulsers.isEmpty()) cytavo$detonation = false;
		if (cytavo$lastPulserCount != cytavo$pulsers.size()) cytavo$detonationTicks = 0;
		cytavo$lastPulserCount = cytavo$pulsers.size();
		if (!cytavo$detonation) {
			cytavo$detonationTicks = 0;
		} else {
			++cytavo$detonationTicks;
			markChanged();
			if (cytavo$detonationTicks == 480) DfcCoreEffects.overload(level, worldPosition);
			if (cytavo$detonationTicks >= 480 && cytavo$detonationTicks % 5 == 0) DfcCoreEffects.pulserShake(level, worldPosition);
			if (cytavo$detonationTicks == 599) {
				cytavo$temperature += 25_000D;
				markChanged();
			}
			if (cytavo$detonationTicks == 600) {
				// The count is read before the list is cleared, because the pulser detonation is
				// sized by it.
				int pulserCount = cytavo$pulsers.size();
				level.removeBlock(worldPosition, false);
				DfcCoreFaults.detonatePulsers(level, worldPosition, pulserCount);
				cytavo$destroyed = true;
				cytavo$pulsers.clear();
				return true;
			}
		}
		cytavo$pulsers.clear();
		return false;
	}

	/**
	 * The core faults when either catalyst is at 100 damage while hotter than 100, or once the
	 * final phase has begun, which can no longer end. Without a jammer it overloads for 121 ticks,
	 * then blasts and looks for a jammer. If none is found, the core is destroyed. With a jammer,
	 * a 120-second countdown runs. If the condition clears, the countdown or overload is reset.
	 */
	@Unique
	private void cytavo$handleFault(ServerLevel level, double firstDamage, double secondDamage) {
		if ((firstDamage >= 100D || secondDamage >= 100D) && cytavo$temperature > 100D || cytavo$finalPhase) {
			if (cytavo$jammer != null && !DfcCoreFaults.isJammer(level, cytavo$jammer)) cytavo$jammer = null;
			// For example, at temperature 100,000: 100,000^0.4 = 100, so the radius is 120.
			int newFieldRadius = 20 + (int)Math.pow(cytavo$temperature, 0.4);
			if (cytavo$jammer == null) {
				if (cytavo$overloadTicks <= 120) {
					if (cytavo$overloadTicks == 0) DfcCoreEffects.overload(level, worldPosition);
					++cytavo$overloadTicks;
					markChanged();
				} else {
					DfcCoreEffects.collapseBurst(level, worldPosition, cytavo$catalystColor);
					DfcCoreFaults.preCollapseBlast(level, worldPosition, 50F, 16, -1, false);
					cytavo$jammer = DfcCoreFaults.findJammer(level, worldPosition);
					if (cytavo$jammer == null) {
						cytavo$destroyed = true;
						DfcCoreFaults.folkvangr(level, worldPosition, newFieldRadius);
						return;
					}
					if (cytavo$explosionIn < 0D) {
						cytavo$explosionIn = 120D;
						cytavo$explosionClock = level.getGameTime();
						DfcCoreEffects.meltdown(level, worldPosition);
						markChanged();
					}
				}
			}
			if (cytavo$jammer != null) {
				long currentTime = level.getGameTime();
				// The countdown follows elapsed game time, not tick count. With 60 seconds left,
				// collapsing is 0.5; at the 15-second final phase it is 0.875.
				cytavo$explosionIn = Math.max(cytavo$explosionIn - (currentTime - cytavo$explosionClock) / 20D, 0D);
				cytavo$collapsing = Math.clamp(1D - cytavo$explosionIn / 120D, 0D, 1D);
				cytavo$explosionClock = currentTime;
				markChanged();
				if (cytavo$explosionIn <= 15D && !cytavo$finalPhase) {
					cytavo$finalPhase = true;
					DfcCoreEffects.finalPhase(level, worldPosition, cytavo$catalystColor);
					DfcCoreFaults.preCollapseBlast(level, worldPosition, 150F, 24, 150, true);
				}
				if (cytavo$finalPhase) DfcCoreEffects.blast(level, worldPosition, cytavo$catalystColor, 20);
				if (cytavo$explosionIn <= 0D) {
					cytavo$destroyed = true;
					DfcCoreEffects.detonation(level, worldPosition);
					DfcCoreFaults.folkvangr(level, worldPosition, newFieldRadius);
				}
			}
		} else if (cytavo$explosionIn >= 0D) {
			cytavo$jammer = null;
			cytavo$explosionIn = -1D;
			cytavo$collapsing = 0D;
			markChanged();
			DfcCoreEffects.extinguish(level, worldPosition);
		} else if (cytavo$overloadTicks > 0) {
			cytavo$overloadTicks = 0;
			markChanged();
			DfcCoreEffects.extinguish(level, worldPosition);
		}
	}

	/**
	 * For example, stabilization 0.1 gives 1 + √1 = 2.
	 */
	@Unique private double cytavo$stabilizationDiv() { return 1D + Math.sqrt(cytavo$stabilization * 10D); }
	/**
	 * Stabilization 3 gives 3 × 1² + 1 = 4, and 0 gives 1.
	 */
	@Unique private double cytavo$stabilizationDivAlt() { return 3D * Math.pow(cytavo$stabilization / 3D, 2D) + 1D; }
	/**
	 * Moves the channel toward a random value by amount. For example, source 255, random 0 and
	 * amount 0.25 give 0.75 × 255, which rounds to 191.
	 */
	@Unique private static int cytavo$mixChannel(int source, float randomValue, double amount) {
		double mixed = (source / 255D) + (randomValue - source / 255D) * amount;
		return Math.clamp(Math.round(mixed * 255D), 0, 255);
	}
	/**
	 * Maps the known core items to 0–4. Any other stack, including an empty one, gives -1.
	 */
	@Unique
	private static int cytavo$coreType(ItemStack stack) {
		if (stack.is(ModItems.AMS_CORE_SING.get())) return 0;
		if (stack.is(ModItems.AMS_CORE_WORMHOLE.get())) return 1;
		if (stack.is(ModItems.AMS_CORE_EYEOFHARMONY.get())) return 2;
		if (stack.is(ModItems.GLITCH.get())) return 3;
		return stack.is(ModItems.AMS_CORE_THINGY.get()) ? 4 : -1;
	}

	/**
	 * While enabled, the original readout is suppressed entirely.
	 */
	@Inject(at = @At("HEAD"), method = "appendReadout", cancellable = true)
	private void cytavo$readout(CallbackInfo callback) {
		if (DfcRuntimeData.enabled()) callback.cancel();
	}

	@Inject(at = @At("HEAD"), method = "fuelCoefficient", cancellable = true)
	private static void cytavo$fuel(Fluid fluid, CallbackInfoReturnable<Float> callback) {
		if (!DfcRuntimeData.enabled()) return;
		FT_DFCFuel trait = NTMFluidProperties.getTrait(fluid, FT_DFCFuel.class);
		callback.setReturnValue(trait == null ? 0F : trait.getModifier());
	}

	/**
	 * While enabled, the charge is queued as incoming pulse and 0 is reported back. A negative
	 * charge throws in dfc$incomingSPK.
	 */
	@Inject(at = @At("HEAD"), method = "amplify", cancellable = true)
	private void cytavo$burn(long charge, CallbackInfoReturnable<Long> callback) {
		if (!DfcRuntimeData.enabled()) return;
		dfc$incomingSPK(charge);
		callback.setReturnValue(0L);
	}

	/**
	 * Slot 1 accepts only cores, slots 0 and 2 only catalysts, and any other slot accepts nothing.
	 */
	@Inject(at = @At("HEAD"), method = "canPlaceItem", cancellable = true)
	private void cytavo$slot(int slot, ItemStack stack, CallbackInfoReturnable<Boolean> callback) {
		if (DfcRuntimeData.enabled()) callback.setReturnValue(slot == 1
				? stack.getItem() instanceof AMSCoreItem || stack.is(ModItems.GLITCH.get())
				: (slot == 0 || slot == 2) && stack.getItem() instanceof CatalystItem);
	}

	@Inject(at = @At("HEAD"), method = "createMenu", cancellable = true)
	private void cytavo$menu(int syncId, Inventory inventory, Player player, CallbackInfoReturnable<AbstractContainerMenu> callback) {
		if (DfcRuntimeData.enabled()) {
			callback.setReturnValue(new DfcCoreMenu(
					syncId,
					inventory,
					(DfcChamberBlockEntity)(Object)this
			));
		}
	}

	/**
	 * Written whether or not the runtime is enabled. Melting point, potential, collapse and the
	 * expel history are not stored and are rebuilt by later ticks.
	 */
	@Inject(at = @At("TAIL"), method = "saveAdditional")
	private void cytavo$save(ValueOutput output, CallbackInfo callback) {
		ValueOutput child = output.child("cytavo_dfc");
		child.putInt("version", 1);
		child.putDouble("temperature", cytavo$temperature);
		child.putDouble("energy", cytavo$contained);
		child.putBoolean("active", cytavo$wasActive);
		child.putDouble("incoming", cytavo$incoming);
		child.putBoolean("detonation", cytavo$detonation);
		child.putInt("detonation_ticks", cytavo$detonationTicks);
		child.putInt("pulser_count", cytavo$lastPulserCount);
		child.putInt("overload_ticks", cytavo$overloadTicks);
		child.putDouble("explosion_in", cytavo$explosionIn);
		child.putLong("explosion_clock", cytavo$explosionClock);
		child.putBoolean("final_phase", cytavo$finalPhase);
		// When there is no jammer, no key is written. Loading then leaves any current jammer
		// unchanged.
		if (cytavo$jammer != null) child.putLong("jammer", cytavo$jammer.asLong());
	}

	@Inject(at = @At("TAIL"), method = "loadAdditional")
	private void cytavo$load(ValueInput input, CallbackInfo callback) {
		// Without the child tag the defaults stand. Non-finite or negative values for temperature,
		// energy or incoming throw instead of loading.
		input.child("cytavo_dfc").ifPresent(child -> {
			if (child.getIntOr("version", 1) != 1) {
				throw new IllegalStateException("Unknown Cursed DFC state version at " + worldPosition);
			}
			cytavo$temperature = child.getDoubleOr("temperature", 0D);
			if (!Double.isFinite(cytavo$temperature) || cytavo$temperature < 0D) {
				throw new IllegalStateException("Invalid saved Cursed DFC temperature at " + worldPosition);
			}
			cytavo$contained = child.getDoubleOr("energy", 0D);
			cytavo$wasActive = child.getBooleanOr("active", false);
			cytavo$incoming = child.getDoubleOr("incoming", 0D);
			if (!Double.isFinite(cytavo$incoming) || cytavo$incoming < 0D) {
				throw new IllegalStateException("Invalid saved DFC incoming pulse");
			}
			if (!Double.isFinite(cytavo$contained) || cytavo$contained < 0D) {
				throw new IllegalStateException("Invalid saved Cursed DFC energy at " + worldPosition);
			}
			cytavo$detonation = child.getBooleanOr("detonation", false);
			cytavo$detonationTicks = child.getIntOr("detonation_ticks", 0);
			cytavo$lastPulserCount = child.getIntOr("pulser_count", 0);
			cytavo$overloadTicks = child.getIntOr("overload_ticks", 0);
			cytavo$explosionIn = child.getDoubleOr("explosion_in", -1D);
			cytavo$explosionClock = child.getLongOr("explosion_clock", 0L);
			cytavo$finalPhase = child.getBooleanOr("final_phase", false);
			child.getLong("jammer").ifPresent(value -> cytavo$jammer = BlockPos.of(value));
		});
	}

	@ModifyReturnValue(at = @At(value = "RETURN"), method = "syncUnitMask", remap = false)
	private long cytavo$mask(long original) { return original | 1L << CYTAVO_STATE_UNIT; }

	/**
	 * Field order here must match cytavo$read exactly.
	 */
	@Inject(at = @At("HEAD"), method = "writeSyncUnit", cancellable = true)
	private void cytavo$write(int unit, ByteBuf stream, CallbackInfo callback) {
		// Only the added unit is handled here; other units fall through to the target.
		if (unit != CYTAVO_STATE_UNIT) return;
		callback.cancel();
		stream.writeBoolean(cytavo$jammer != null);
		if (cytavo$jammer != null) stream.writeLong(cytavo$jammer.asLong());
		stream.writeDouble(cytavo$expelledSPK);
		stream.writeInt(cytavo$lastAbsorberCount);
		// The component list is written length-first, and the reader relies on that count.
		stream.writeInt(cytavo$previousComponents.size());
		for (long component : cytavo$previousComponents) stream.writeLong(component);
		stream.writeDouble(cytavo$temperature);
		stream.writeDouble(cytavo$displayStabilization);
		stream.writeDouble(cytavo$contained);
		stream.writeDouble(cytavo$expelling);
		stream.writeDouble(cytavo$potential);
		stream.writeDouble(cytavo$gained);
		stream.writeDouble(cytavo$collapsing);
		stream.writeInt(cytavo$melting);
		stream.writeInt(this.color);
		stream.writeInt(cytavo$catalystColor);
		stream.writeInt(cytavo$coreType);
		stream.writeInt(cytavo$detonationTicks);
		stream.writeInt(cytavo$lastPulserCount);
		stream.writeInt(cytavo$lastStabilizers);
		stream.writeBoolean(cytavo$hasCatalysts);
		stream.writeBoolean(cytavo$finalPhase);
		stream.writeBoolean(cytavo$detonation);
	}

	@Inject(at = @At("HEAD"), method = "readSyncUnit", cancellable = true)
	private void cytavo$read(int unit, ByteBuf stream, CallbackInfo callback) {
		// Other units fall through to the target's reader.
		if (unit != CYTAVO_STATE_UNIT) return;
		callback.cancel();
		cytavo$jammer = stream.readBoolean() ? BlockPos.of(stream.readLong()) : null;
		cytavo$expelledSPK = stream.readDouble();
		cytavo$lastAbsorberCount = stream.readInt();
		int componentCount = stream.readInt();
		// Rejects a negative count or one larger than the remaining bytes could hold at 8 bytes
		// each, before any longs are read.
		if (componentCount < 0 || componentCount > stream.readableBytes() / Long.BYTES) {
			throw new IllegalArgumentException("Invalid DFC component list");
		}
		cytavo$previousComponents.clear();
		for (int i = 0; i < componentCount; ++i) cytavo$previousComponents.add(stream.readLong());
		// Takes a fresh array copy, so render code never iterates the set while it is being
		// refilled.
		cytavo$renderComponents = cytavo$previousComponents.toLongArray();
		cytavo$temperature = stream.readDouble();
		cytavo$displayStabilization = stream.readDouble();
		cytavo$contained = stream.readDouble();
		cytavo$expelling = stream.readDouble();
		cytavo$potential = stream.readDouble();
		cytavo$gained = stream.readDouble();
		cytavo$collapsing = stream.readDouble();
		cytavo$melting = stream.readInt();
		this.color = stream.readInt();
		cytavo$catalystColor = stream.readInt();
		cytavo$coreType = stream.readInt();
		cytavo$detonationTicks = stream.readInt();
		cytavo$lastPulserCount = stream.readInt();
		cytavo$lastStabilizers = stream.readInt();
		cytavo$hasCatalysts = stream.readBoolean();
		cytavo$finalPhase = stream.readBoolean();
		cytavo$detonation = stream.readBoolean();
	}

	@Override public SoundHandle dfc$sound() { return cytavo$sound; }
	@Override public void dfc$sound(SoundHandle value) { cytavo$sound = value; }
	@Override public int dfc$soundKind() { return cytavo$soundKind; }
	@Override public void dfc$soundKind(int value) { cytavo$soundKind = value; }

	/**
	 * Indices 0–3 map to meltdown, extinguish, overload and explosions. Any other index throws.
	 */
	@Override
	public SoundHandle dfc$hazardSound(int index) {
		return switch (index) {
			case 0 -> cytavo$meltdownSound;
			case 1 -> cytavo$extinguishSound;
			case 2 -> cytavo$overloadSound;
			case 3 -> cytavo$explosionsSound;
			default -> throw new IllegalArgumentException("Unknown DFC hazard sound");
		};
	}

	@Override
	public void dfc$hazardSound(int index, SoundHandle value) {
		switch (index) {
			case 0 -> cytavo$meltdownSound = value;
			case 1 -> cytavo$extinguishSound = value;
			case 2 -> cytavo$overloadSound = value;
			case 3 -> cytavo$explosionsSound = value;
			default -> throw new IllegalArgumentException("Unknown DFC hazard sound");
		}
	}

	/**
	 * Drops peer references and stops the main sound and all four hazard sounds before the normal
	 * removal.
	 */
	@Override
	public void setRemoved() {
		cytavo$absorbers.clear();
		cytavo$pulsers.clear();
		if (cytavo$sound != null) cytavo$sound.stop();
		for (int i = 0; i < 4; ++i) {
			SoundHandle handle = dfc$hazardSound(i);
			if (handle != null) handle.stop();
		}
		super.setRemoved();
	}

	@Override public BlockPos dfc$jammer() { return cytavo$jammer; }
	@Override public boolean dfc$hasCatalysts() { return cytavo$hasCatalysts; }
	@Override public double dfc$temperature() { return cytavo$temperature; }
	/**
	 * On the client this returns the synced display copy, because the live value is not sent.
	 */
	@Override public double dfc$stabilization() { return this.level.isClientSide() ? cytavo$displayStabilization : this.cytavo$stabilization; }
	@Override public double dfc$containedEnergy() { return cytavo$contained; }
	@Override public double dfc$expellingEnergy() { return cytavo$expelling; }
	@Override public double dfc$expelledPerTick() { return cytavo$expelledSPK; }
	@Override public int dfc$absorberCount() { return cytavo$lastAbsorberCount; }
	@Override public double dfc$potentialGain() { return cytavo$potential; }
	@Override public double dfc$gainedEnergy() { return cytavo$gained; }
	@Override public double dfc$collapsing() { return cytavo$collapsing; }
	@Override public int dfc$lastStabilizers() { return cytavo$lastStabilizers; }
	@Override public int dfc$meltingPoint() { return cytavo$melting; }
	@Override public int dfc$catalystColor() { return cytavo$catalystColor; }
	@Override public int dfc$coreType() { return cytavo$coreType; }
	@Override public double dfc$incomingSPK() { return cytavo$incoming; }
	@Override public boolean dfc$detonation() { return cytavo$detonation; }
	@Override public int dfc$detonationTicks() { return cytavo$detonationTicks; }
	@Override public int dfc$pulserCount() { return cytavo$lastPulserCount; }
	@Override public boolean dfc$finalPhase() { return cytavo$finalPhase; }
	@Override public float dfc$ringAngle() { return cytavo$ringAngle; }
	@Override public float dfc$ringSpinSpeed() { return cytavo$ringSpinSpeed; }
	@Override public float dfc$angle() { return cytavo$angle; }
	@Override public float dfc$ringAlpha() { return cytavo$ringAlpha; }
	@Override public double dfc$dialMaximum() { return cytavo$dialMaximum; }
	@Override public boolean dfc$wasBoosted() { return cytavo$wasBoosted; }

	/**
	 * Scales the charge by one million. For example, 2,500,000 queues 2.5. Zero is ignored without
	 * marking the block changed.
	 */
	@Override
	public void dfc$incomingSPK(long spk) {
		if (spk < 0L) throw new IllegalArgumentException("Negative DFC pulse");
		if (spk == 0L) return;
		cytavo$incoming += spk / 1_000_000D;
		markChanged();
	}

	@Override
	public void dfc$temperature(double value) {
		if (!Double.isFinite(value) || value < 0D) throw new IllegalArgumentException("Invalid DFC temperature");
		if (cytavo$temperature == value) return;
		cytavo$temperature = value;
		markChanged();
		// Forces a resend of the added unit, because this can change temperature outside the tick.
		syncUnitsChanged(1, 1L << CYTAVO_STATE_UNIT);
	}

	/**
	 * Modifiers at or above 1 add their excess, and those below 1 multiply, so order matters. 1.5
	 * then 0.5 gives 0.75, while 0.5 then 1.5 gives 1.0.
	 */
	@Override
	public void dfc$stabilize(double stabilization, double modifier) {
		this.cytavo$stabilization += stabilization;
		++cytavo$stabilizers;
		this.cytavo$energyModifier = modifier >= 1D ? this.cytavo$energyModifier + modifier - 1D : this.cytavo$energyModifier * modifier;
	}

	/**
	 * Empties both tanks and zeroes temperature and energy. The added unit is resent only when
	 * temperature or energy actually changed.
	 */
	@Override
	public void dfc$recover() {
		boolean changedContent = cytavo$temperature != 0D || cytavo$contained != 0D;
		boolean changedBlock = changedContent || tanks[0].getFill() != 0 || tanks[1].getFill() != 0;
		cytavo$temperature = 0D;
		cytavo$contained = 0D;
		tanks[0].setFill(0);
		tanks[1].setFill(0);
		if (changedBlock) markChanged();
		if (changedContent) syncUnitsChanged(1, 1L << CYTAVO_STATE_UNIT);
	}

	@Override
	public void dfc$absorber(DfcReceiverBlockEntity absorber) { this.cytavo$absorbers.add(absorber); }
	@Override
	public void dfc$pulser(CorePulserBlockEntity pulser) { this.cytavo$pulsers.add(pulser); }
	@Override
	public void dfc$component(long pos) { this.cytavo$components.add(pos); }
	/**
	 * Returns the live set, which the next tick clears and refills.
	 */
	@Override public LongOpenHashSet dfc$components() { return this.cytavo$previousComponents; }
	@Override public long[] dfc$renderComponents() { return this.cytavo$renderComponents; }

	@Override
	public void dfc$detonation(boolean active) {
		if (this.cytavo$detonation == active) return;
		this.cytavo$detonation = active;
		markChanged();
		syncUnitsChanged(1, 1L << CYTAVO_STATE_UNIT);
	}

	/**
	 * The dial maximum is random in 0.9–0.98 each tick. The spin speed stays 18 until collapsing
	 * passes 0.95, then rises to 558 at 1. In the final phase, ring alpha rises 0.025 per tick,
	 * reaching 1 after 40 ticks.
	 */
	@Override
	public void tickClient() {
		if (!DfcRuntimeData.enabled()) return;
		cytavo$dialMaximum = level.getRandom().nextDouble() * 0.08D + 0.9D;
		if (cytavo$temperature > 100D && cytavo$coreType == 2) {
			cytavo$angle += 0.75F;
			if (cytavo$angle > 360F) cytavo$angle -= 360F;
		}
		cytavo$ringSpinSpeed = 18F;
		if (cytavo$collapsing > 0.95D) cytavo$ringSpinSpeed += 540F * (float)((cytavo$collapsing - 0.95D) / 0.05D);
		if (cytavo$finalPhase) cytavo$ringAlpha = Math.clamp(cytavo$ringAlpha + 0.025F, 0F, 1F);
		cytavo$ringAngle = (cytavo$ringAngle + cytavo$ringSpinSpeed) % 360F;
		DfcClientEffects.coreTick((DfcChamberBlockEntity)(Object)this);
	}
}
