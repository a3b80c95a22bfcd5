package com.cytavo.hazard;

import com.hbm.hazard.HazardRegistry;
import com.hbm.hazard.HazardSystem;
import com.hbm.hazard.type.HazardKind;
import com.hbm.registration.Registrar;
import com.cytavo.hazard.type.CursedAlkalineHazard;
import com.cytavo.hazard.type.CursedContaminatingHazard;
import com.cytavo.hazard.type.CursedEndothermicHazard;
import com.cytavo.hazard.type.CursedRadiationHazard;
import com.cytavo.hazard.type.CursedSharpHazard;
import com.cytavo.potion.CursedSkinDamage;

import java.util.Locale;

import net.minecraft.resources.Identifier;

public final class CursedHazards {
	/**
	 * These single shared instances are registered below, and lookups compare against them.
	 */
	public static final HazardKind SHARP = new CursedSharpHazard();
	public static final HazardKind ALKALINE = new CursedAlkalineHazard();
	public static final HazardKind CONTAINER_ENDO = new CursedEndothermicHazard();
	public static final HazardKind CONTAMINATING = new CursedContaminatingHazard();

	private CursedHazards() {
	}

	/**
	 * Hazard types are registered under fixed "cytavo" ids. Bindings are hooked in only after
	 * every type they may name is registered.
	 */
	public static void register() {
		CursedHazardData.register();
		CursedDigamma.register();
		Registrar.registerSyncedDataPackRegistry(
			CursedRadiationProfile.REGISTRY, CursedRadiationProfile.CODEC);
		// Each radiation hazard's id is its enum name in lower case, so a constant FOO_BAR becomes
		// "cytavo:foo_bar". Locale.ROOT keeps the id the same in every system locale.
		for (CursedRadiationHazard hazard : CursedRadiationHazard.values())
			HazardRegistry.registerType(Identifier.fromNamespaceAndPath("cytavo", hazard.name().toLowerCase(Locale.ROOT)), hazard);
		HazardRegistry.registerType(Identifier.parse("cytavo:sharp"), SHARP);
		HazardRegistry.registerType(Identifier.parse("cytavo:alkaline"), ALKALINE);
		HazardRegistry.registerType(Identifier.parse("cytavo:container_endo"), CONTAINER_ENDO);
		HazardRegistry.registerType(Identifier.parse("cytavo:contaminating"), CONTAMINATING);
		HazardSystem.addon(CursedHazardBindings::removeLegacyHydroactive);
		CursedHazardBindings.add(CursedHazardBindings::apply);
		CursedSkinDamage.register();
		// The advisor's hazard warnings reach the client through this payload.
		CursedAdvisorWarnings.register();
	}
}
