/*
 * Derives radiation hazard data for each reactor rod fuel type and registers it with the hazard
 * system. spectrum picks a base radiation spectrum for each fuel and halves it. data turns that
 * spectrum into hazard entries, plus a few extras for specific fuels. register installs, for every
 * rod in CursedItems.CYTAVO_RODS, a copy of its hazard data whose neutron entry also grows with
 * the flux the rod is receiving.
 */
package com.cytavo.items.machine;

import com.hbm.hazard.HazardData;
import com.hbm.hazard.HazardEntry;
import com.hbm.hazard.HazardRegistry;
import com.hbm.hazard.modifier.HazardModifier;
import com.hbm.hazard.type.HazardKind;
import com.hbm.registration.Reg;
import com.cytavo.hazard.CursedHazardBindings;
import com.cytavo.hazard.CursedRadiationValues;
import com.cytavo.hazard.RadiationSpectrum;
import com.cytavo.hazard.type.CursedRadiationHazard;
import com.cytavo.items.CursedItems;

public final class CytavoFuelHazards {
	/**
	 * All-zero spectrum for fuels with no radiation; halving it still yields zeros.
	 */
	private static final RadiationSpectrum EMPTY = new RadiationSpectrum(0,0,0,0,0);
	private CytavoFuelHazards() { }
	public static RadiationSpectrum spectrum(CytavoFuelDefinition fuel) {
		// A switch expression with no default, so every fuel constant must be covered here; each
		// branch is scaled by 0.5, e.g. a spectrum with gamma 4 yields gamma 2.
		RadiationSpectrum spectrum = switch (fuel) {
			case U238 -> CursedRadiationValues.uranium238.multiply(0.5);
			case NU -> CursedRadiationValues.uranium.multiply(0.5);
			case MEU235 -> CursedRadiationValues.uraniumFuel.multiply(0.5);
			case HEU233 -> CursedRadiationValues.uranium233.multiply(0.5);
			case HEU235 -> CursedRadiationValues.uranium235.multiply(0.5);
			case THMEU -> CursedRadiationValues.thoriumFuel.multiply(0.5);
			case LEPU239 -> CursedRadiationValues.plutoniumFuel.multiply(0.5);
			case MEPU239 -> CursedRadiationValues.plutoniumRG.multiply(0.5);
			case HEPU239 -> CursedRadiationValues.plutonium239.multiply(0.5);
			case HEPU241 -> CursedRadiationValues.plutonium241.multiply(0.5);
			case LEAM242 -> CursedRadiationValues.americiumFuel.multiply(0.5);
			case MEAM242 -> CursedRadiationValues.americiumRG.multiply(0.5);
			case HEAM241 -> CursedRadiationValues.americium241.multiply(0.5);
			case HEAM242 -> CursedRadiationValues.americium242.multiply(0.5);
			case MENP237 -> CursedRadiationValues.neptuniumFuel.multiply(0.5);
			case HENP237 -> CursedRadiationValues.neptunium237.multiply(0.5);
			case MOX -> CursedRadiationValues.moxie.multiply(0.5);
			case LESA326 -> CursedRadiationValues.schrabidiumLow.multiply(0.5);
			case MESA326 -> CursedRadiationValues.schrabidiumMedium.multiply(0.5);
			case HESA326 -> CursedRadiationValues.schrabidiumHigh.multiply(0.5);
			case SA326 -> CursedRadiationValues.schrabidium326.multiply(0.5);
			// These fuels, like LEAD below, have no radiation channels, so data adds only their
			// neutron entry, at zero.
			case LEAUS,HEAUS,LITHIUM,POTENTIALINSTANTBLOWOUTAPPLICATOR,YHXXX,
					DGOMEGA,KYS3000,SHITFUCKIUM,CATSMILIUM,CONFUSIUM -> EMPTY.multiply(0.5);
			case RA226BE -> CursedRadiationValues.radium226be.multiply(0.5);
			case PO210BE -> CursedRadiationValues.polonium210be.multiply(0.5);
			case PU238BE -> CursedRadiationValues.plutonium238be.multiply(0.5);
			case PU238 -> CursedRadiationValues.plutonium238.multiply(0.5);
			case PO210 -> CursedRadiationValues.polonium210.multiply(0.5);
			case SA327 -> CursedRadiationValues.solinium327.multiply(0.5);
			case PU240 -> CursedRadiationValues.plutonium240.multiply(0.5);
			case DEPLETEDURANIUM,DEPLETEDNATURALURANIUM,DEPLETEDURANIUM233,DEPLETEDURANIUM235,DEPLETEDURANIUM238 -> CursedRadiationValues.wasteUranium.multiply(0.5);
			case DEPLETEDPLUTONIUM -> CursedRadiationValues.wastePlutonium.multiply(0.5);
			case DEPLETEDTHORIUM -> CursedRadiationValues.wasteThorium.multiply(0.5);
			case DEPLETEDMOX -> CursedRadiationValues.wasteMOX.multiply(0.5);
			case DEPLETEDSCHRABIDIUM,DEPLETEDMESA326,DEPLETEDHESA326,DEPLETEDSA326,DEPLETEDSA327 -> CursedRadiationValues.wasteSchrabidium.multiply(0.5);
			case LEAD -> EMPTY.multiply(0.5);
			case BALEFIRE -> CursedRadiationValues.balefire.multiply(0.5);
			// Doubled and then halved, so this ends up equal to the unscaled balefire spectrum.
			case BLAZINGBALEFIRE -> CursedRadiationValues.balefire.multiply(2).multiply(0.5);
			case NPU -> CursedRadiationValues.plutonium.multiply(0.5);
			case TH232 -> CursedRadiationValues.thorium232.multiply(0.5);
			case AU198 -> CursedRadiationValues.gold198.multiply(0.5);
			case PB209 -> CursedRadiationValues.lead209.multiply(0.5);
		};
		return spectrum;
	}
	/**
	 * Only nonzero channels become entries, and activation is filed under the general RADIATION
	 * kind rather than a cursed radiation type.
	 */
	public static HazardData data(CytavoFuelDefinition fuel) {
		RadiationSpectrum spectrum = spectrum(fuel);
		HazardData data = new HazardData();
		add(data,CursedRadiationHazard.ALPHA,spectrum.alpha());
		add(data,CursedRadiationHazard.BETA,spectrum.beta());
		add(data,CursedRadiationHazard.XRAY,spectrum.xray());
		add(data,CursedRadiationHazard.GAMMA,spectrum.gamma());
		add(data,CursedRadiationHazard.RADON,spectrum.radon());
		add(data,HazardRegistry.RADIATION,spectrum.activation());
		// Added even when zero, so every generated hazard set carries a neutron entry for register
		// to attach its flux modifier to.
		data.addEntry(CursedRadiationHazard.NEUTRONS,spectrum.neutrons());
		// Switch statement without default: only LEAD and DGOMEGA gain an extra entry, and all
		// other fuels pass through unchanged.
		switch (fuel) {
			case LEAD -> data.addEntry(HazardRegistry.TOXIC,2);
			case DGOMEGA -> data.addEntry(HazardRegistry.DIGAMMA,0.333D);
		}
		return data;
	}
	private static void add(HazardData data,HazardKind type,double rads) {
		if (rads != 0)
			data.addEntry(type,rads);
	}
	/**
	 * Inside the binding callback, existing modifier data for a rod takes precedence over the
	 * generated data, and the result replaces that rod's entry in modifiers.
	 */
	public static void register() {
		CursedHazardBindings.add((registries,modifiers,instances) -> {
			for (Reg.Handle<CytavoFuelItem> handle : CursedItems.CYTAVO_RODS) {
				HazardData base = modifiers.getOrDefault(handle.get(), data(handle.get().definition));
				// A new HazardData with the same mutex and priority is built, so entries can be
				// extended without altering the base object.
				HazardData wrapped = new HazardData().setMutex(base.getMutex()).setPriority(base.priority);
				for (HazardEntry entry : base.entries) {
					// Each entry is rebuilt from its type and base level, and its existing
					// modifiers are added first, so the flux term below comes after them.
					HazardEntry copy = new HazardEntry(entry.type,entry.baseLevel);
					for (HazardModifier mod : entry.getMods())
						copy.addMod(mod);
					// Negative values are floored at 0 before the flux term is added; with
					// incoming flux 100 the term is 100^0.65/2 ≈ 19.95/2 ≈ 9.98.
					if (entry.type == CursedRadiationHazard.NEUTRONS) {
						// neutron emission grows with the flux the rod currently receives
						copy.addMod((stack,mapping,value) -> Math.max(value,0)+
								Math.pow(CytavoFuelItem.data(stack).incoming(),0.65)/2);
					}
					wrapped.addEntry(copy);
				}
				modifiers.put(handle.get(),wrapped);
			}
		});
	}
}
