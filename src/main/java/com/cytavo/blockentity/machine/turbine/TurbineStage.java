/*
 * Holds one turbine stage: its shaft positions, its blades with a direction flag, input and output
 * tanks, and per-tick results. evaluate drives a tick: transfer moves steam between the tanks,
 * countWrongBlades scores blades against the positions that received flow, effectiveMass smooths
 * the consumed mass, and torqueScale combines them. initializeTanks and compile derive the tanks
 * and constants from type, decompress, size and blade count, so they must run again after those
 * change; load calls both after reading the saved fields.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.inventory.fluid.tank.FluidTankNTM;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.Arrays;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

final class TurbineStage {
	/**
	 * countWrongBlades walks every integer from the first entry to the last, which start and end
	 * read.
	 */
	final IntArrayList positions = new IntArrayList();
	/**
	 * Keyed by position; the value is saved as "opposite" and is expected to be true for blades
	 * before the first receiving position.
	 */
	final Int2BooleanOpenHashMap blades = new Int2BooleanOpenHashMap();
	/**
	 * Filled elsewhere; each count that finds it non-empty copies it into previousReceiving and
	 * clears it.
	 */
	final IntOpenHashSet receiving = new IntOpenHashSet();
	final IntOpenHashSet previousReceiving = new IntOpenHashSet();
	Fluid type;
	boolean decompress = true;
	int size;
	FluidTankNTM input;
	FluidTankNTM output;
	double baseGear = 1;
	/**
	 * Fraction of an admitted operation kept from one transfer to the next.
	 */
	double opCarry;
	double bufferMass;
	double nominalMass;
	double massEquivalent;
	double specificWork;
	double radius;
	double inletWhirl;
	double authority;
	double torqueScale;
	double lastRawMass;
	double lastEffectiveMass;
	double lastBladeEfficiency;
	int lastConsumed;
	int maxStacked;
	int wrongBlades;

	int start() {
		return this.positions.getInt(0);
	}

	int end() {
		return this.positions.getInt(this.positions.size()-1);
	}

	void initializeTanks() {
		this.input = new FluidTankNTM(this.type,TurbineSteam.capacity(this.type,this.blades.size(),this.size));
		Fluid next = TurbineSteam.next(this.type,this.decompress);
		// The output holds the next grade, or the same grade when not decompressing, and is sized
		// for four times the blade count.
		this.output = new FluidTankNTM(next,TurbineSteam.capacity(next,this.blades.size()*4,this.size));
	}

	void compile() {
		this.massEquivalent = TurbineSteam.massEquivalent(this.type);
		this.specificWork = TurbineSteam.stageWork(this.type,this.decompress,0.2);
		this.radius = TurbineRotorMath.radius(this.size);
		this.inletWhirl = TurbineRotorMath.inletWhirl(this.specificWork,32);
		this.authority = Math.max(this.blades.size()*this.massEquivalent,1e-9);
	}

	/**
	 * Fill moves by the full number of operations that both the input fill and the free output
	 * space allow, but the returned consumption is scaled by admission, with the fraction carried
	 * over. Example: maximum 10, admission 0.35 and carry 0.8 give 4.3, so 4 operations with carry
	 * 0.3. When not governed, the full maximum counts. A zero amount gives zero operations.
	 */
	int transfer(double admission,boolean governed) {
		int inputAmount = TurbineSteam.inputAmount(this.type,this.decompress);
		int outputAmount = TurbineSteam.outputAmount(this.type,this.decompress);
		int inputOps = inputAmount > 0 ? this.input.getFill()/inputAmount : 0;
		int outputOps = outputAmount > 0 ? (this.output.getMaxFill()-this.output.getFill())/outputAmount : 0;
		int maximum = Math.min(inputOps,outputOps);
		double admitted = maximum*admission+this.opCarry;
		int operations = (int)Math.floor(admitted);
		this.opCarry = admitted-operations;
		if(!governed)operations = maximum;
		this.input.setFill(this.input.getFill()-maximum*inputAmount);
		this.output.setFill(this.output.getFill()+maximum*outputAmount);
		return this.lastConsumed = operations*inputAmount;
	}

	/**
	 * A blade is wrong if its flag disagrees with being before the first receiving position, or if
	 * it lies between the first and last receiving positions. maxStacked is the longest run of
	 * blades between receiving positions. With nothing received, both results are zero and
	 * previousReceiving is kept.
	 */
	int countWrongBlades() {
		int wrong = 0;
		this.maxStacked = 0;
		if(!this.receiving.isEmpty()) {
			int initialFlows = this.receiving.size();
			int flows = initialFlows;
			int stacked = 0;
			boolean opposite = true;
			for(int position = this.start();position <= this.end();position++) {
				if(this.receiving.contains(position)) {
					flows--;
					opposite = false;
					this.maxStacked = Math.max(this.maxStacked,stacked);
					stacked = 0;
				}
				if(this.blades.containsKey(position)) {
					stacked++;
					if(opposite != this.blades.get(position) || flows > 0 && flows < initialFlows)
						wrong++;
				}
			}
			this.maxStacked = Math.max(this.maxStacked,stacked);
			this.previousReceiving.clear();
			this.previousReceiving.addAll(this.receiving);
			this.receiving.clear();
		}
		this.wrongBlades = wrong;
		return wrong;
	}

	/**
	 * The first call seeds nominalMass with raw. Later calls move nominalMass about 22% of the way
	 * toward raw. Values within 3% with an empty buffer pass through; otherwise at most
	 * nominalMass is delivered, and the surplus is buffered up to twice nominalMass or drawn from
	 * to cover a shortfall. Example: with nominal 110 after the update, raw 150 and an empty
	 * buffer, 110 is returned and 40 buffered.
	 */
	double effectiveMass(double raw) {
		if(this.nominalMass <= 1e-9 && this.bufferMass <= 1e-6) {
			this.nominalMass = raw;
			this.bufferMass = 0;
			return raw;
		}
		this.nominalMass += (raw-this.nominalMass)*(1-Math.exp(-0.25));
		double band = Math.max(this.nominalMass*0.03,1e-9);
		double maximum = Math.max(this.nominalMass,0)*2;
		if(Math.abs(raw-this.nominalMass) <= band && this.bufferMass <= 1e-6) {
			this.bufferMass = 0;
			return raw;
		}
		double available = raw+this.bufferMass;
		double effective = Math.min(this.nominalMass,available);
		this.bufferMass = Math.max(available-effective,0);
		// Surplus beyond the buffer cap is released at once instead of being held.
		if(this.bufferMass > maximum) {
			effective += this.bufferMass-maximum;
			this.bufferMass = maximum;
		}
		if(this.bufferMass <= 1e-6 && Math.abs(effective-raw) <= band) {
			this.bufferMass = 0;
			return raw;
		}
		return effective;
	}

	void evaluate(double admission,boolean governed) {
		int consumed = this.transfer(admission,governed);
		int wrong = this.countWrongBlades();
		this.lastBladeEfficiency = (double)Math.max(this.blades.size()-wrong,0)/this.blades.size();
		this.lastRawMass = consumed*this.massEquivalent;
		this.lastEffectiveMass = this.effectiveMass(this.lastRawMass);
		// Torque is zero when no mass was consumed or the stage does no work.
		this.torqueScale = this.lastEffectiveMass > 0 && this.specificWork > 0 ? this.lastEffectiveMass*this.radius*this.lastBladeEfficiency*0.02*1.8199999999999998 : 0;
	}

	void save(ValueOutput out) {
		out.putIntArray("positions",this.positions.toIntArray());
		int[] bladePositions = this.blades.keySet().toIntArray();
		// Sorting keeps the "blades" and "opposite" arrays aligned index by index and gives a
		// stable order.
		Arrays.sort(bladePositions);
		out.putIntArray("blades",bladePositions);
		int[] opposite = new int[bladePositions.length];
		for(int i = 0;i<opposite.length;i++)
			opposite[i] = this.blades.get(bladePositions[i]) ? 1 : 0;
		out.putIntArray("opposite",opposite);
		out.putInt("steam",TurbineSteam.index(this.type));
		out.putInt("size",this.size);
		out.putBoolean("decompress",this.decompress);
		out.putDouble("gear",this.baseGear);
		out.putDouble("carry",this.opCarry);
		out.putDouble("bufferMass",this.bufferMass);
		out.putDouble("nominalMass",this.nominalMass);
		this.input.serialize(out.child("input"));
		this.output.serialize(out.child("output"));
	}

	static TurbineStage load(ValueInput in) {
		TurbineStage stage = new TurbineStage();
		stage.positions.addElements(0,in.getIntArray("positions").orElseThrow());
		int[] bladePositions = in.getIntArray("blades").orElseThrow();
		int[] opposite = in.getIntArray("opposite").orElseThrow();
		// The two arrays pair up by index, so a length mismatch can't be mapped and is rejected.
		if(bladePositions.length != opposite.length)
			throw new IllegalStateException("Mismatched saved turbine blade directions");
		for(int i = 0;i<bladePositions.length;i++)
			stage.blades.put(bladePositions[i],opposite[i] != 0);
		// A missing "steam" value gives -1, which TurbineSteam.fluid rejects with an exception.
		stage.type = TurbineSteam.fluid(in.getIntOr("steam",-1));
		stage.size = in.getIntOr("size",0);
		stage.decompress = in.getBooleanOr("decompress",true);
		stage.baseGear = in.getDoubleOr("gear",1.0);
		stage.opCarry = in.getDoubleOr("carry",0.0);
		stage.bufferMass = in.getDoubleOr("bufferMass",0.0);
		stage.nominalMass = in.getDoubleOr("nominalMass",0.0);
		// The tanks must exist before deserialize fills them, and compile needs the restored type
		// and size.
		stage.initializeTanks();
		stage.input.deserialize(in.childOrEmpty("input"));
		stage.output.deserialize(in.childOrEmpty("output"));
		stage.compile();
		return stage;
	}
}
