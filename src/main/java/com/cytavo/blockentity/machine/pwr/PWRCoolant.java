/*
 * Keeps the coolant side of a PWR in eight tanks and moves fluid between them. spend heats cold
 * coolant from tank 0 into tank 1 and turns overflow into emergency fluid in tank 2, relieve feeds
 * that emergency fluid back into tank 1, boil turns hot coolant and boiler water into steam and
 * returns cold coolant, and quench uses the OCCS tanks to cool fuel stacks. Fractional amounts
 * left over by spend are kept as carries, tied to the current conversion (fluids, pressures,
 * ratio). When the conversion changes they are parked in a map and taken back when that conversion
 * returns. Four fluid ports over the same tank objects are rebuilt whenever the formed flag flips,
 * and save/load round-trip all of this state.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluidProperty;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.hbm.inventory.fluid.trait.HeatableTrait;
import com.cytavo.capability.OwnedFluidPort;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.items.machine.CytavoFuelState;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class PWRCoolant {
	/**
	 * Overflowing hot coolant becomes one unit of emergency fluid per 96 mB; the remainder below
	 * 96 builds up in boilingCarry until it reaches another whole quantum.
	 */
	public static final int EMERGENCY_QUANTUM = 96;

	/**
	 * Key of the dormant map; record equality covers all seven fields, so any change in fluid,
	 * pressure or ratio gives a separate key.
	 */
	private record Conversion(
		Fluid cold, Fluid warm, Fluid boiled, int coldPressure, int warmPressure, int boiledPressure, double ratio
	) { }
	/**
	 * demand holds a parked spendCarry and paidHot a parked boilingCarry.
	 */
	private record Residue(double demand, int paidHot) { }
	private final BlockEntity owner;
	public final FluidTankNTM[] tanks; // [0] input, [1] primary output, [2] emergency, [3] boiler input, [4] boiler output, [5] OCCS input, [6] OCCS water output, [7] spent OCCS
	public OwnedFluidPort loop;
	public OwnedFluidPort occsInput;
	public OwnedFluidPort occsOutput;
	public OwnedFluidPort rescue;
	private boolean live;
	private boolean formed;
	/**
	 * Insertion-ordered, so save writes residues in the order they were first parked.
	 */
	private final Map<Conversion, Residue> dormant = new LinkedHashMap<>();

	private Fluid coolant = NTMFluids.COOLANT;
	private double multiplier = 1;
	private double spendCarry;
	private int boilingCarry;
	private int compression;
	private int channels;
	private int conductors;
	private int toughness = 16_000;
	private double stressTimer = 300;

	public PWRCoolant(BlockEntity owner) {
		this(owner, true);
	}

	/**
	 * With live false, as copyTo uses, tanks are not bound to the owner and changed() does not
	 * notify it until activate runs.
	 */
	PWRCoolant(BlockEntity owner, boolean live) {
		this.owner = owner;
		this.live = live;
		tanks = new FluidTankNTM[]{
			new FluidTankNTM(NTMFluids.COOLANT,128_000),        // Input coolant
			new FluidTankNTM(NTMFluids.COOLANT_HOT,128_000),    // Output coolant
			new FluidTankNTM(CursedFluids.coolantMal(),16_000), // Emergency
			new FluidTankNTM(NTMFluids.WATER,512_000),          // Boiler water input
			new FluidTankNTM(NTMFluids.STEAM,256_000),          // Boiler steam output
			new FluidTankNTM(NTMFluids.WATER,0),                // OCCS water input
			new FluidTankNTM(NTMFluids.WATER,0),                // OCCS water output
			new FluidTankNTM(NTMFluids.SPENTSTEAM,0),           // OCCS spent steam output
		};
		if (live) for (FluidTankNTM t : tanks) t.bindOwner(owner);
		// The ports must exist before retirePorts can run, because it dereferences all four
		// fields.
		publishPorts();
	}
	/**
	 * Retires the old ports before publishing new ones; the early return stops a repeated call
	 * from replacing live ports needlessly.
	 */
	void formed(boolean formed) {
		if (this.formed == formed) return;
		retirePorts();
		this.formed = formed;
		publishPorts();
	}
	void retire() {
		retirePorts();
		live = false;
	}
	private void publishPorts() {
		// A shallow copy: the ports share the tank objects, but not this array.
		FluidTankNTM[] exposed = tanks.clone();
		Runnable dirty = this::changed;
		// loop pairs coolant input and boiler water (0, 3) with hot coolant and steam (1, 4);
		// occsInput covers only tank 5, occsOutput tanks 7 then 6, and rescue lists all eight
		// tanks.
		loop = OwnedFluidPort.owned(owner,exposed,new int[]{0,3},new int[]{1,4},dirty);
		occsInput = OwnedFluidPort.owned(owner,exposed,new int[]{5},new int[]{},dirty);
		occsOutput = OwnedFluidPort.owned(owner,exposed,new int[]{},new int[]{7,6},dirty);
		rescue = OwnedFluidPort.owned(owner,exposed,new int[]{},new int[]{0,1,2,3,4,5,6,7},dirty);
	}
	private void retirePorts() {
		loop.retire();
		occsInput.retire();
		occsOutput.retire();
		rescue.retire();
		OwnedFluidPort.retireStorage(owner,loop.storageTanks());
	}
	public Fluid coolant() { return coolant; }
	public double multiplier() { return multiplier; }
	public int compression() { return compression; }
	public int boilingCarry() { return boilingCarry; }
	public double spendCarry() { return spendCarry; }
	/**
	 * Assumes the owner is a PWRComponentBlockEntity; the cast fails for any other block entity.
	 */
	private void changed() { if (live) ((PWRComponentBlockEntity)owner).payloadChanged(); }
	/**
	 * Binds the tanks once when a non-live copy goes into service; calling it again does nothing.
	 */
	public void activate() {
		if (live) return;
		live = true;
		for (FluidTankNTM t : tanks) t.bindOwner(owner);
	}
	/**
	 * Tank 0 contributes its declared fluid, so two selected variants of one coolant kind yield
	 * different keys.
	 */
	private Conversion conversion() {
		return new Conversion(
			tanks[0].getDeclaredFluid(),
			tanks[1].getTankType(),
			tanks[2].getTankType(),
			tanks[0].getPressure(),
			tanks[1].getPressure(),
			tanks[2].getPressure(),
			multiplier
		);
	}
	public boolean hasFluid() {
		for (FluidTankNTM tank : tanks)
			if (tank.getFill() != 0) return true;
		return false;
	}
	public int dormantContracts() { return dormant.size(); }
	/**
	 * True only when the storage is indistinguishable from a new one: no fill, no carries or
	 * residues, default coolant, ratio, compression and stress timer, and every tank at its
	 * default type, non-strict and at zero pressure. Geometry fields are not checked.
	 */
	public boolean pristine() {
		if (hasFluid()) return false;
		if (spendCarry != 0 || boilingCarry != 0 || !dormant.isEmpty()) return false;
		if (coolant != NTMFluids.COOLANT || multiplier != 1 || compression != 0 || stressTimer != 300) return false;
		for (int i = 0; i < tanks.length; i++) {
			Fluid expected = switch (i) {
				case 0 -> NTMFluids.COOLANT;
				case 1 -> NTMFluids.COOLANT_HOT;
				case 2 -> CursedFluids.coolantMal();
				case 4 -> NTMFluids.STEAM;
				case 7 -> NTMFluids.SPENTSTEAM;
				default -> NTMFluids.WATER;
			};
			FluidTankNTM tank = tanks[i];
			if (
				tank.getTankType() != expected
				|| tank.getDeclaredFluid() != expected
				|| tank.isStrict()
				|| tank.getPressure() != 0
			) return false;
		}
		return true;
	}
	/**
	 * Adds onto any residue already parked for this conversion. An all-zero pair is skipped so no
	 * empty entries pile up. Integer overflow of paidHot and a non-finite demand both throw.
	 */
	private void residue(Conversion conversion, double carry, int paidHot) {
		if (carry == 0 && paidHot == 0) return;
		Residue previous = dormant.get(conversion);
		if (previous != null) {
			carry += previous.demand;
			paidHot = Math.addExact(paidHot, previous.paidHot);
		}
		if (!Double.isFinite(carry))
			throw new IllegalStateException("Unrepresentable PWR conversion residue");
		dormant.put(conversion, new Residue(carry, paidHot));
	}
	/**
	 * Moves the live carries into the dormant map under the current conversion and zeroes them;
	 * resume is its inverse for whatever conversion is current afterwards.
	 */
	private void park() {
		residue(conversion(), spendCarry, boilingCarry);
		spendCarry = 0;
		boilingCarry = 0;
	}
	private void resume() {
		Residue residue = dormant.remove(conversion());
		if (residue == null) return;
		spendCarry += residue.demand;
		boilingCarry = Math.addExact(boilingCarry, residue.paidHot);
	}
	private record Heated(Fluid warm, Fluid boiled, double ratio) { }
	/**
	 * Null when the fluid has no registered properties or no heatable trait.
	 */
	private static HeatableTrait.@Nullable Step firstStep(Fluid fluid) {
		NTMFluidProperty property = NTMFluidProperties.get(fluid);
		HeatableTrait heat = property == null ? null : property.getTrait(HeatableTrait.class);
		return heat == null ? null : heat.first();
	}
	/**
	 * Follows the heating chain until a fluid has no step: boiled is the last fluid, warm the one
	 * before it, and ratio the product of produced/consumed from cold up to warm. Example: cold→A
	 * at 1→2 and A→B at 1→10, with B unheatable, returns warm A, boiled B, ratio 2. If A is
	 * unheatable, warm and boiled are both A with ratio 2. A fluid seen twice throws.
	 */
	private static @Nullable Heated heated(Fluid cold) {
		HeatableTrait.Step first = firstStep(cold);
		if (first == null) return null;
		Fluid warm = first.product();
		Fluid boiled = warm;
		double ratio = (double)first.produced() / first.consumed();
		double afterWarm = ratio;
		Set<Fluid> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		seen.add(cold);
		// ratio follows the chain up to warm; afterWarm runs one step ahead
		while (seen.add(boiled)) {
			HeatableTrait.Step step = firstStep(boiled);
			if (step == null) return new Heated(warm,boiled,ratio);
			ratio = afterWarm;
			afterWarm *= (double)step.produced() / step.consumed();
			warm = boiled;
			boiled = step.product();
		}
		throw new IllegalStateException("Cyclic PWR coolant heating chain at " + BuiltInRegistries.FLUID.getKey(boiled));
	}
	/**
	 * Returns false without changes for unheatable fluids. It also returns false when the type or
	 * ratio would change while any of tanks 0–2 hold fluid, or when tank 0 holds a different fluid
	 * than the new declaration.
	 */
	public boolean selectCoolant(Fluid selected) {
		Fluid type = NTMFluidProperties.kindOf(selected);
		Heated heated = heated(type);
		if (heated == null) return false;
		boolean typeChanged = coolant != type || tanks[1].getTankType() != heated.warm || tanks[2].getTankType() != heated.boiled;
		// A non-strict tank 0 counts as a declaration change even when its declared fluid already
		// matches.
		boolean declarationChanged = tanks[0].getDeclaredFluid() != selected || !tanks[0].isStrict();
		// Nothing differs, so the call succeeds without parking, resizing or marking a change.
		if (!typeChanged && !declarationChanged && multiplier == heated.ratio) return true;
		if (
			(typeChanged || multiplier != heated.ratio) &&
			(tanks[0].getFill() != 0 || tanks[1].getFill() != 0 || tanks[2].getFill() != 0)
		) return false;
		if (declarationChanged && tanks[0].getFill() != 0 && tanks[0].getFluid() != selected) return false;
		// Materialize the dormant carries before their denominator changes, then re-derive anything
		// belonging to the newly selected conversion.
		park();
		coolant = type;
		multiplier = heated.ratio;
		tanks[0].setTankTypeByIdentifier(selected);
		tanks[1].setTankType(heated.warm);
		tanks[2].setTankType(heated.boiled);
		resume();
		// Tank sizes depend on multiplier and on tank 1's gaseous trait, so they are recomputed
		// after the swap.
		resize();
		changed();
		return true;
	}
	/**
	 * Values outside 0–2 throw. A different value is refused while tank 4 still holds steam,
	 * because that tank is retyped.
	 */
	public boolean setCompression(int value) {
		if (value < 0 || value > 2)
			throw new IllegalArgumentException("PWR compression " + value);
		if (compression == value) return true;
		// Refuse to retype the steam output tank while it still holds fluid.
		if (tanks[4].getFill() != 0) return false;
		compression = value;
		tanks[4].setTankType(switch (value) {
			case 0 -> NTMFluids.STEAM;
			case 1 -> NTMFluids.HOTSTEAM;
			case 2 -> NTMFluids.SUPERHOTSTEAM;
			default -> throw new AssertionError(value);
		});
		changed();
		return true;
	}
	/**
	 * All-or-nothing: every tank's fill is checked against its new size before any field or size
	 * changes. fuel is not stored and only sets the OCCS sizes.
	 */
	public boolean applyGeometry(int channels,int conductors,int fuel,int toughness) {
		int[] sizes = capacities(channels,conductors,fuel,toughness);
		for (int i = 0; i < tanks.length; i++)
			if (tanks[i].getFill() > sizes[i]) return false;
		// Also true when only a capacity differs, so a change of multiplier since the last call is
		// saved too.
		boolean changed = this.channels != channels || this.conductors != conductors || this.toughness != toughness;
		this.channels = channels;
		this.conductors = conductors;
		this.toughness = toughness;
		for (int i = 0; i < tanks.length; i++) {
			changed |= tanks[i].getMaxFill() != sizes[i];
			tanks[i].changeTankSize(sizes[i]);
		}
		if (changed) changed();
		return true;
	}
	/**
	 * Example: 10 channels, 4 conductors, fuel 3, toughness 16000, multiplier 2, non-gaseous tank
	 * 1: 32000, 64000, 32000, 102400, 51200 and 2250 for each OCCS tank. With a gaseous tank 1,
	 * tank 1 gets 3200×ceil(13.33)=44800 and tank 2 gets 3200. multiplyExact throws on overflow.
	 */
	private int[] capacities(int channels,int conductors,int fuel,int toughness) {
		NTMFluidProperty property = NTMFluidProperties.get(tanks[1].getTankType());
		boolean gas = property != null && property.hasTrait(FluidTraitSimple.FT_Gaseous.class);
		int occs = Math.multiplyExact(fuel,750);
		return new int[]{
			Math.multiplyExact(3200,channels),
			Math.multiplyExact(3200,(int)Math.ceil((double)channels / (gas ? 1.5 : 1) * this.multiplier)),
			(int)Math.ceil((float)toughness / (gas ? 10 : 1) * this.multiplier),
			Math.multiplyExact(25_600,conductors),
			Math.multiplyExact(12_800,conductors),
			occs,occs,occs
		};
	}
	/**
	 * Resizes only tanks 0–4, so the OCCS sizes from the last applyGeometry call stay as they are.
	 * Nothing is resized if any fill would no longer fit.
	 */
	private boolean resize() {
		// Fuel 0 is passed because only the first five entries are read.
		int[] sizes = capacities(channels,conductors,0,toughness);
		for (int i = 0; i < 5; i++) if (tanks[i].getFill() > sizes[i]) return false;
		boolean changed = false;
		for (int i = 0; i < 5; i++) {
			changed |= tanks[i].getMaxFill() != sizes[i];
			tanks[i].changeTankSize(sizes[i]);
		}
		return changed;
	}
	/**
	 * Nothing changes when the checks fail. When both sides hold fluid, they must have the same
	 * conversion and compression, each pair of fills must fit an int, and tanks filled on both
	 * sides must match in fluid, declaration, strictness and pressure. When only the other side
	 * has fluid, its whole setup is adopted. Otherwise fills are added tank by tank. The other
	 * side is only read.
	 */
	public boolean mergeFrom(PWRCoolant other) {
		if (other == this) throw new IllegalArgumentException("Cannot merge PWR storage with itself");
		boolean fluid = hasFluid();
		boolean otherFluid = other.hasFluid();
		if (fluid && otherFluid) {
			if (!conversion().equals(other.conversion()) || compression != other.compression) return false;
			for (int i = 0; i < tanks.length; i++) {
				FluidTankNTM target = tanks[i];
				FluidTankNTM source = other.tanks[i];
				// Summed as long so two large fills cannot wrap before the comparison.
				if ((long)target.getFill() + source.getFill() > Integer.MAX_VALUE) return false;
				if (
					source.getFill() != 0 && target.getFill() != 0 &&
					(
						target.getFluid() != source.getFluid()
						|| target.getDeclaredFluid() != source.getDeclaredFluid()
						|| target.isStrict() != source.isStrict()
						|| target.getPressure() != source.getPressure()
					)
				) return false;
			}
		}
		if (!fluid && otherFluid) {
			// Live carries are denominated in the incoming conversion. Park the receiver's own pending
			// unit, adopt the source boundary, then resume the merged current-fill residue.
			park();
			coolant = other.coolant;
			multiplier = other.multiplier;
			compression = other.compression;
			for (int i = 0; i < tanks.length; i++) copyTank(other.tanks[i], tanks[i]);
			spendCarry = other.spendCarry;
			boilingCarry = other.boilingCarry;
			resume();
		} else {
			for (int i = 0; i < tanks.length; i++) {
				FluidTankNTM target = tanks[i];
				FluidTankNTM source = other.tanks[i];
				if (source.getFill() == 0) continue;
				if (target.getFill() == 0) copyTank(source, target);
				else {
					int total = Math.addExact(target.getFill(), source.getFill());
					// Grows the target to hold both fills, so the fill below must accept
					// everything; an exception follows if it does not.
					target.changeTankSize(Math.max(target.getMaxFill(), total));
					if (target.fill(source.getFluid(), source.getFill(), true) != source.getFill())
						throw new IllegalStateException("Validated PWR fluid merge refused");
				}
			}
			// Carries can only be summed under one conversion; otherwise the other side's live
			// carries are parked under its own conversion.
			if (conversion().equals(other.conversion())) {
				spendCarry += other.spendCarry;
				boilingCarry = Math.addExact(boilingCarry, other.boilingCarry);
			} else residue(other.conversion(), other.spendCarry, other.boilingCarry);
		}
		for (Map.Entry<Conversion, Residue> residue : other.dormant.entrySet())
			residue(residue.getKey(), residue.getValue().demand, residue.getValue().paidHot);
		// Re-absorb only residue belonging to the merged current present; stale entries stay dormant.
		resume();
		// Keeps the timer nearer its next sound.
		stressTimer = Math.min(stressTimer,other.stressTimer);
		changed();
		return true;
	}
	/**
	 * Round-trips through saved tank data so the target never shares state with the source;
	 * requires the owner to be in a level for registry access.
	 */
	private void copyTank(FluidTankNTM from, FluidTankNTM to) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,owner.getLevel().registryAccess());
		from.serialize(output);
		ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING,owner.getLevel().registryAccess(),output.buildResult());
		to.deserialize(input);
	}
	/**
	 * Heat becomes mB of cold coolant at 12 per unit divided by multiplier, with fractions carried
	 * over. Example: multiplier 5, heat 1 gives 2.4; 2 mB is taken now and 0.4 joins spendCarry.
	 * If spendCarry was 0.7, it reaches 1.1, one more mB is taken and 0.1 stays. Returns true only
	 * when some overflow was not subtracted and the emergency tank is full.
	 */
	public boolean spend(double heatSpent) {
		double oldSpend = spendCarry;
		int oldBoil = boilingCarry;
		double needed = heatSpent * 12 / multiplier;
		int neededMb = (int)Math.floor(needed);
		spendCarry += needed - neededMb;
		int carried = (int)Math.floor(spendCarry);
		spendCarry -= carried;
		neededMb += carried;
		// Scales the drain to a whole output and back. With multiplier 1.5, 3 mB gives (int)4.5=4
		// and 4/1.5=2.67, so 2 mB is drained.
		neededMb = (int)((int)(neededMb * multiplier) / multiplier);
		int heatedMb = tanks[0].drain(neededMb,true);
		int outMb = (int)(heatedMb * multiplier);
		outMb -= tanks[1].fill(tanks[1].getTankType(),outMb,true);
		// Example: 200 mB left over gives 2 emergency units and adds 8 to boilingCarry. Only the
		// units tank 2 accepts are subtracted, at 96 mB each.
		if (outMb > 0) {
			int evaporate = outMb / EMERGENCY_QUANTUM;
			boilingCarry += outMb % EMERGENCY_QUANTUM;
			int converted = boilingCarry / EMERGENCY_QUANTUM;
			boilingCarry -= converted * EMERGENCY_QUANTUM;
			outMb -= tanks[2].fill(tanks[2].getTankType(),evaporate + converted,true) * EMERGENCY_QUANTUM;
		}
		// Carries are saved state, so a change to them marks the owner as changed too.
		if (heatedMb != 0 || oldSpend != spendCarry || oldBoil != boilingCarry) changed();
		return outMb > 0 && tanks[2].getFill() >= tanks[2].getMaxFill();
	}
	/**
	 * Returns -1 when tank 2 is empty. Otherwise it moves up to 1/300 of tank 2's capacity into
	 * tank 1 at four parts out per part in, only if all of it fits. It then runs down the stress
	 * timer by fill ratio^0.9×64. When the timer reaches zero it resets to 300 and the current
	 * fill ratio is returned; otherwise -1.
	 */
	public double relieve() {
		FluidTankNTM emergency = tanks[2];
		FluidTankNTM output = tanks[1];
		if (emergency.getFill() <= 0) return -1;
		int decr = Math.min(emergency.getFill(),emergency.getMaxFill() / 300);
		boolean changed = false;
		if (output.getMaxFill()-output.getFill() >= decr*4 && decr > 0) {
			output.setFill(output.getFill()+decr*4);
			emergency.setFill(emergency.getFill()-decr);
			changed = true;
		}
		// Example: capacity 16000 and fill 8000 move 53 units, adding 212 to tank 1. The ratio
		// becomes about 0.497, so the timer drops by about 34.
		double thr = (double)emergency.getFill()/emergency.getMaxFill();
		double before = stressTimer;
		stressTimer -= Math.pow(thr,0.9)*64;
		double sound = -1;
		if (stressTimer <= 0) {
			stressTimer = 300;
			sound = thr;
		}
		if (changed || before != stressTimer) this.changed();
		return sound;
	}
	/**
	 * Needs 150 mB in tank 5 and 150 mB of room in both tanks 6 and 7, or nothing happens. Any
	 * item stack uses up the water, but only a CytavoFuelItem is cooled.
	 */
	public boolean quench(ItemStack stack,PWRFuelBlockEntity thermal) {
		if (tanks[5].getFill() < 150) return false;
		if (tanks[6].getMaxFill()-tanks[6].getFill() < 150) return false;
		if (tanks[7].getMaxFill()-tanks[7].getFill() < 150) return false;
		boolean steam = false;
		if (stack.getItem() instanceof CytavoFuelItem) {
			CytavoFuelState thermalData = CytavoFuelItem.data(stack);
			// Heat moves 0.5% of the way toward 20. Example: 120 becomes 119.5, a drop of 0.5, so
			// steam results. A stack within 10 of 20 drops 0.05 or less and its water goes to tank
			// 6.
			double newHeat = (thermalData.heat()-20)*0.995+20;
			steam = (thermalData.heat()-newHeat)>0.05;
			if (newHeat != thermalData.heat()) {
				stack.set(CursedDataComponents.THERMAL.get(),thermalData.withHeat(newHeat));
				thermal.thermalChanged();
			}
		}
		tanks[5].drain(150,true);
		int output = steam ? 7 : 6;
		tanks[output].fill(tanks[output].getTankType(),150,true);
		changed();
		return true;
	}
	/**
	 * Runs only with the default coolant and a boiler water tank of non-zero size.
	 */
	public void boil() {
		if (coolant != NTMFluids.COOLANT) return;
		if (tanks[3].getMaxFill() == 0) return;
		int waterUsage = 16;
		// Grows with hot-coolant fill relative to water capacity. Example: 6400 mB hot against
		// 25600 capacity gives (1)^0.4×80×16=1280, allowing 80 mB of hot coolant.
		int heatUsage = (int)Math.round(Math.pow((double)tanks[1].getFill()/ Math.max(tanks[3].getMaxFill(),1)*4,0.4) * 80 * waterUsage);
		int pressurePenalty = switch (compression) {
			case 0 -> 1;
			case 1 -> 10;
			case 2 -> 100;
			default -> throw new AssertionError(compression);
		};
		// 1600, 160 or 16 mB of steam per mB of hot coolant at compression 0, 1 or 2.
		int steamRatio = waterUsage * 100 / pressurePenalty;
		int trustedHotMb = Math.min(tanks[1].getFill(), heatUsage / waterUsage);
		int maxFromSteam = Math.min(tanks[3].getFill() / waterUsage, (tanks[4].getMaxFill()-tanks[4].getFill()) / steamRatio);
		// Limited by hot coolant, by water at 16 mB per unit, and by steam room. Example: 12800
		// free steam at compression 0 allows 8 units, which take 128 mB of water.
		int executableVolume = Math.min(trustedHotMb, maxFromSteam);
        if (executableVolume <= 0) return;
		tanks[4].fill(tanks[4].getTankType(),executableVolume*steamRatio,true);
		tanks[1].drain(executableVolume,true);
		tanks[0].fill(tanks[0].getTankType(),(int)(executableVolume / multiplier),true);
		tanks[3].drain(executableVolume*waterUsage,true);
		changed();
	}
	/** Copies through saved data instead of aliasing live tank objects. */
	public PWRCoolant copyTo(BlockEntity owner) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,this.owner.getLevel().registryAccess());
		save(output);
		// Built non-live so the new owner is not bound or notified until activate; the registry
		// comes from this storage's own level.
		PWRCoolant copy = new PWRCoolant(owner,false);
		ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING,this.owner.getLevel().registryAccess(),output.buildResult());
		copy.load(input);
		return copy;
	}
	public void save(ValueOutput o) {
		o.putString("coolant", BuiltInRegistries.FLUID.getKey(coolant).toString());
		o.putDouble("multiplier", multiplier);
		o.putDouble("spend_carry", spendCarry);
		o.putInt("boiling_carry", boilingCarry);
		o.putInt("compression", compression);
		o.putInt("channels",channels);
		o.putInt("conductors",conductors);
		o.putInt("toughness",toughness);
		o.putDouble("stress_timer",stressTimer);
		for (int i = 0; i < tanks.length; i++) tanks[i].serialize(o.child("tank"+i));
		// Each dormant entry is written as one child holding its conversion fields and both
		// carries.
		var residues = o.childrenList("conversion_residues");
		for (Map.Entry<Conversion, Residue> entry : dormant.entrySet()) {
			var target = residues.addChild();
			Conversion conversion = entry.getKey();
			Residue residue = entry.getValue();
			target.putString("cold", BuiltInRegistries.FLUID.getKey(conversion.cold).toString());
			target.putString("warm", BuiltInRegistries.FLUID.getKey(conversion.warm).toString());
			target.putString("boiled", BuiltInRegistries.FLUID.getKey(conversion.boiled).toString());
			target.putInt("cold_pressure", conversion.coldPressure);
			target.putInt("warm_pressure", conversion.warmPressure);
			target.putInt("boiled_pressure", conversion.boiledPressure);
			target.putDouble("ratio", conversion.ratio);
			target.putDouble("demand", residue.demand);
			target.putInt("paid_hot", residue.paidHot);
		}
	}
	/**
	 * Fails on an id that resolves to the empty fluid rather than loading a residue for an unknown
	 * fluid.
	 */
	private static Fluid savedFluid(ValueInput input, String key) {
		String id = input.getStringOr(key, "");
		Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
		if (fluid == Fluids.EMPTY)
			throw new IllegalStateException("Unknown PWR residue fluid " + id);
		return fluid;
	}
	/**
	 * Defaults match a new instance. Ports are not republished and sizes are not recomputed here.
	 */
	public void load(ValueInput i) {
		String coolant = i.getStringOr("coolant", "hbm:coolant");
		this.coolant = BuiltInRegistries.FLUID.getValue(Identifier.parse(coolant));
		if (this.coolant == Fluids.EMPTY)
			throw new IllegalStateException("Unknown saved PWR coolant " + coolant);
		multiplier = i.getDoubleOr("multiplier", 1);
		spendCarry = i.getDoubleOr("spend_carry", 0);
		boilingCarry = i.getIntOr("boiling_carry", 0);
		compression = i.getIntOr("compression", 0);
		channels = i.getIntOr("channels",0);
		conductors = i.getIntOr("conductors",0);
		toughness = i.getIntOr("toughness",16_000);
		stressTimer = i.getDoubleOr("stress_timer",300);
		for (int j = 0; j < tanks.length; j++) {
			ValueInput tank = i.childOrEmpty("tank"+j);
			tanks[j].deserialize(tank);
		}
		// Rebuilt through residue, so entries saved for the same conversion are summed and
		// all-zero ones are dropped.
		dormant.clear();
		for (ValueInput residue : i.childrenListOrEmpty("conversion_residues")) {
			Conversion conversion = new Conversion(
				savedFluid(residue, "cold"),
				savedFluid(residue, "warm"),
				savedFluid(residue, "boiled"),
				residue.getIntOr("cold_pressure", 0),
				residue.getIntOr("warm_pressure", 0),
				residue.getIntOr("boiled_pressure", 0),
				residue.getDoubleOr("ratio", 1)
			);
			residue(
				conversion,
				residue.getDoubleOr("demand", 0),
				residue.getIntOr("paid_hot", 0)
			);
		}
	}
}
