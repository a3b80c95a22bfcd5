/*
 * Declares one runtime boolean, off by default, that enables structural checks after neighbour
 * changes.
 */
package com.cytavo.handler.seismic;

import com.hbm.config.ConfigEntry;
import com.hbm.config.ConfigSchemaExtension;
import com.hbm.config.HbmConfig;
import com.hbm.config.RuntimeConfig;

import java.util.List;

public final class SeismicConfig implements ConfigSchemaExtension {
	public static final ConfigEntry<Boolean> AUTOMATIC = ConfigEntry.bool(ConfigEntry.Domain.RUNTIME, "cytavo_world", "enable_structural_integrity", false, "Check structural support after block neighbor changes, independently of impact seismic activity.");

	@Override
	public List<ConfigEntry<?>> entries(){
		return List.of(AUTOMATIC);
	}

	/**
	 * Reads the runtime config store on each call, so later changes are seen without caching here.
	 */
	public static boolean automatic(){
		return ((RuntimeConfig) HbmConfig.RUNTIME).store().get(AUTOMATIC);
	}
}
