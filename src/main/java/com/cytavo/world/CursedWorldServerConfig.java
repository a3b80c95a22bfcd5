/*
 * Declares four boolean switches, all off by default, offers them to the config schema through
 * entries(), and reads each one through its own static accessor. Three are declared in the runtime
 * domain and are read from the runtime store. The reflector switch is declared in the content
 * domain and is read from the content store instead.
 */
package com.cytavo.world;

import com.hbm.config.ConfigEntry;
import com.hbm.config.ConfigSchemaExtension;
import com.hbm.config.ContentConfig;
import com.hbm.config.HbmConfig;
import com.hbm.config.RuntimeConfig;

import java.util.List;

/** Server-side runtime and content settings for Cytavo effects. */
public final class CursedWorldServerConfig implements ConfigSchemaExtension {
	/**
	 * This switch is separate from the client's schizo mode, which is kept in the client config
	 * store.
	 */
	public static final ConfigEntry<Boolean> GLOBAL_DIGAMMA = ConfigEntry.bool(ConfigEntry.Domain.RUNTIME,
		"cytavo_effects",
		"global_digamma_exposure",
		false,
		"Apply sky-exposed Digamma outside the crater, independently of client atmosphere preferences.");

	public static final ConfigEntry<Boolean> FIRESTORM = ConfigEntry.bool(ConfigEntry.Domain.RUNTIME,
		"cytavo_effects",
		"enable_firestorm",
		false,
		"Allow fire to wreck chemical plants containing flammable or combustible fluids. Existing wrecks remain destroyed.");

	public static final ConfigEntry<Boolean> REFLECTOR_COMPAT = ConfigEntry.bool(ConfigEntry.Domain.CONTENT,
		"cytavo_content",
		"enable_reflector_compat",
		false,
		"Accept dense lead plates as RTG heater reflectors instead of tungsten-carbide plates. Native neutron reflectors remain valid.");

	public static final ConfigEntry<Boolean> CATACLYSM = ConfigEntry.bool(ConfigEntry.Domain.RUNTIME,
		"cytavo_effects",
		"enable_cataclysm",
		false,
		"Spawn a burning FOEQ satellite above each living entity that dies.");

	@Override
	public List<ConfigEntry<?>> entries() {
		return List.of(GLOBAL_DIGAMMA, FIRESTORM, REFLECTOR_COMPAT, CATACLYSM);
	}

	public static boolean globalDigamma() {
		// The store read here is the runtime one, matching the RUNTIME domain this entry was
		// declared with.
		return ((RuntimeConfig)HbmConfig.RUNTIME).store().get(GLOBAL_DIGAMMA);
	}

	public static boolean firestorm() {
		return ((RuntimeConfig)HbmConfig.RUNTIME).store().get(FIRESTORM);
	}

	public static boolean reflectorCompat() {
		// This accessor alone casts to ContentConfig, because REFLECTOR_COMPAT is the only entry
		// declared in the CONTENT domain.
		return ((ContentConfig)HbmConfig.CONTENT).store().get(REFLECTOR_COMPAT);
	}

	public static boolean cataclysm() {
		return ((RuntimeConfig)HbmConfig.RUNTIME).store().get(CATACLYSM);
	}
}
