/*
 * Computes per-element reactor fuel behaviour as pure functions over immutable values. Callers
 * pass a Spec, the previous CytavoFuelState and this step's incoming flux to step, which returns
 * the next state. step uses equilibrium to get the target heat and disablesDecay to decide whether
 * decay heat is kept. neutronFlux and moderatedFlux turn an element's heat into the flux it passes
 * on. Nothing here holds state between calls.
 */
package com.cytavo.items.machine;

public final class CytavoFuelPhysics {
	public record Spec(String function, double life, double meltingPoint, double emission, double reactivity) {
		/**
		 * The short form sets emission and reactivity to 1; this class never reads either value.
		 */
		public Spec(String function,double life,double meltingPoint){ this(function,life,meltingPoint,1,1); }
	}

	private CytavoFuelPhysics(){}

	/**
	 * Returns the heat above 20 that step pulls an element toward, given incoming flux x. For
	 * example, mox at x=100 gives 2·800^0.56 ≈ 84.5. Depleted and inert names give fixed values
	 * whatever the flux.
	 */
	public static double equilibrium(String function,double x,double heat) {
		return switch (function) {
			case "depleteduranium","depletedmox","depletednaturaluranium","depleteduranium233","depleteduranium235","depleteduranium238" -> 60;
			case "depletedplutonium" -> 70;
			case "depletedthorium" -> 40;
			case "depletedschrabidium","depletedmesa326","depletedhesa326","depletedsa326","depletedsa327" -> 80;
			case "confusium" -> Math.abs(Math.tan(x))*1000;
			case "catsmilium","meu235","nu" -> 3*Math.pow(x*8,0.56);
			// The cubic term is zero until x passes 2500; at x=3500 it adds 1.
			case "heu235","heu233" -> 3*Math.pow(x*8,0.56)+Math.pow(Math.max(x-2500,0)/1000,3);
			case "mox" -> 2*Math.pow(x*8,0.56);
			case "thmeu" -> 3*Math.pow(x*65,0.35);
			case "lepu239","mepu239","npu","pu240" -> 3*Math.pow(x*8,0.6);
			case "hepu239","hepu241" -> 3*Math.pow(x*8,0.6)+Math.pow(Math.max(x-2500,0)/800,3);
			case "leam242","meam242","heam242" -> 3*Math.pow(x*8,0.64);
			case "heam241" -> 3*Math.pow(x*8,0.64)+Math.pow(Math.max(x-2500,0)/800,3);
			case "menp237","henp237" -> 3*Math.pow(x*8,0.52);
			case "lesa326","mesa326","hesa326","sa326","sa327" -> 12*Math.pow(x,0.65)+Math.pow(Math.max(x-2500,0)/1600,3);
			case "u238","th232","lead","lithium","emitter","null" -> 0;
			case "ra226be" -> 300/(1+Math.pow(Math.E,-0.02*x))-150;
			// This is the only case that reads the current heat; the tan angle stops growing once
			// heat reaches 220.
			case "potentialinstantblowoutapplicator" -> Math.tan(Math.min((heat-20)/400,0.5)*Math.PI)+x/4;
			case "balefire" -> 100*Math.pow(x/1000-2,3)-500*Math.pow(x/1000-2,2)+x/600+2800;
			case "blazingbalefire" -> 100*Math.pow((x+1000)/1000-2,3)-500*Math.pow((x+1000)/1000-2,2)+(x+1000)/600+2800;
			case "po210","po210be" -> 700+Math.pow(x*2,0.69);
			case "au198" -> 1580+Math.pow(x,0.75)*2.5;
			case "pb209" -> 2300+x*0.4;
			case "pu238","pu238be" -> 1330+Math.pow(x*2,0.62);
			case "leaus","heaus" -> 2*Math.pow(x*5,0.65);
			case "yhxxx" -> 8*Math.pow(x,0.75);
			case "dgomega" -> Math.pow(1.01916169,x);
			case "kys3000" -> Math.tan(x);
			case "shitfuckium" -> ShitfuckiumCurve.evaluate(x/3200*0.6)*3200/440*1.25;
			// step does not catch this, so a Spec with an unlisted name fails on its first step.
			default -> throw new IllegalArgumentException("Unknown Cytavo fuel program "+function);
		};
	}

	/**
	 * When this is true, step zeroes the accumulated decay heat on every call, so these fuels
	 * never carry decay heat.
	 */
	public static boolean disablesDecay(String function) {
		return switch (function) {
			case "depleteduranium","depletedmox","depletednaturaluranium","depleteduranium233","depleteduranium235","depleteduranium238","depletedplutonium","depletedthorium",
					"depletedschrabidium","depletedmesa326","depletedhesa326","depletedsa326","depletedsa327","catsmilium","yhxxx","dgomega" -> true;
			default -> false;
		};
	}

	public static CytavoFuelState step(Spec fuel,CytavoFuelState state,double flux,double cooling,double ambient,double coolingDivisor,double coolingThreshold,double decayHeatMultiplier) {
		double target = equilibrium(fuel.function,flux,state.heat());
		// Spent fuel, meaning depletion at or past a positive life, targets 0, so its heat drifts
		// back toward 20. A life of 0 or less never counts as spent.
		if (state.depletion()>=fuel.life&&fuel.life>0) target = 0;
		double heat = state.heat();
		double decay = state.decay();
		double referenceHeat = Math.max(heat,20);
		// The step size is the fourth root of the gap plus one, minus one: a gap of 80 gives
		// 81^0.25−1 = 2. Heat below 20 counts as 20 only when choosing the sign.
		double delta = Math.pow(Math.abs(20+target-heat)+1,0.25)-1;
		if (referenceHeat>20+target) delta = -delta;
		if (Math.abs(delta)<1e-5) delta = 0;
		double depletion = state.depletion();
		// Depletion grows only while not melting. The max keeps a cooling step from lowering it.
		if (!state.melting()&&(delta!=0||flux>0)) {
			depletion += Math.max(delta/2+Math.pow(flux,0.95)/2000,0);
		}
		// The multiplier is applied after depletion is booked, so it scales heating but not
		// burn-up.
		if (delta>0) delta *= decayHeatMultiplier;
		double heatGain = Math.min(delta/2,flux);
		// Decay closes 1% of its gap to heatGain each step, then shrinks by a fixed factor.
		if (heatGain>decay) decay += (heatGain-decay)*0.01;
		if (disablesDecay(fuel.function)) decay = 0;
		decay *= 0.99992694932;
		// Decay of 0.6 or more gives an impact of 0, which blocks all cooling from delta. Decay
		// 0.15 gives 1−√0.25 = 0.5, which halves it.
		double decayImpact = 1-Math.pow(Math.min(decay*20/12,1),0.5);
		if (delta<0) delta *= decayImpact;
		heat += delta+Math.max(decay-Math.max(delta,0),0);
		if (Double.isNaN(heat)) heat = Double.MAX_VALUE;
		// The exponent is √coolingDivisor/100. With a divisor of 100 and a 1023° excess,
		// 1024^0.1−1 = 1, times cooling; amounts under the threshold are dropped.
		double cooled = (Math.pow(Math.max(heat-ambient,0)+1,Math.pow(coolingDivisor,0.5)/100)-1)*cooling;
		if (cooled<coolingThreshold) cooled = 0;
		heat = Math.max(heat-cooled,-273.15);
		if (Double.isNaN(heat)) heat = Double.MAX_VALUE;
		int timer = state.generosityTimer();
		int spillage = state.spillage()+(state.melting()?1:0);
		boolean melting = state.melting();
		// A melting point of 0 turns melting off. At or above the point, the timer loses 1 on each
		// non-falling step and regains 20 (capped at 90) on each falling one. When it reaches 0,
		// melting starts.
		if (!state.melting()&&fuel.meltingPoint!=0) {
			if (heat>=fuel.meltingPoint) {
				if (heat-referenceHeat>=0) --timer;
				else timer = Math.min(timer+20,90);
				if (timer<=0) {
					timer = 0;
					melting = true;
				}
			} else {
				timer = 90;
				spillage = Math.max(spillage-1,0);
			}
		}
		// Melting ends as soon as heat drops below the point, and spillage is cleared.
		if (state.melting()&&heat<fuel.meltingPoint) {
			melting = false;
			spillage = 0;
		}
		// nuclear latches: once it is true it stays true, and it also turns on when heat reaches
		// 1e7.
		return new CytavoFuelState(heat,depletion,melting,timer,spillage,decay,flux,cooled,state.nuclear()||heat>=1e7);
	}

	public static double neutronFlux(double heat,double efficiency,double multiplier,boolean fissile,boolean inputFissile,boolean accumulate) {
		// The factor is 3 when accumulating or when the fissile flags match, and 0.5 otherwise.
		// Heat 100 with unit efficiency and multiplier gives 300.
		double divisor = accumulate||fissile==inputFissile?3:0.5;
		return Math.max(heat,20)*(divisor*efficiency*multiplier);
	}

	public static double moderatedFlux(double heat,double efficiency,double multiplier,boolean moderator,boolean inputModerator,boolean accumulate) {
		// This is the reverse rule: the factor is 0.5 only when not accumulating and the moderator
		// flags match.
		double divisor = !accumulate&&moderator==inputModerator ? 0.5 : 3;
		return Math.max(heat,20)*(divisor*efficiency*multiplier);
	}
}
