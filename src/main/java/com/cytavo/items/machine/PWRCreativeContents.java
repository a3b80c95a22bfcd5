package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.hbm.items.ModItems;
import com.hbm.items.machine.PWRFuelItem;
import com.hbm.items.machine.PWRFuelStageItem;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blockentity.machine.pwr.PWRContentConfig;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Controls visibility of PWR items in the creative tabs: the hbm PWR blocks and fuels
 * are shown while the addon PWR content is disabled, the addon blocks while it is enabled.
 */
public final class PWRCreativeContents {
	private PWRCreativeContents() {}

	/**
	 * hbm:pwr_* block items, shown while the addon PWR content is disabled.
	 */
	public static final List<Identifier> NATIVE = List.of(
		Identifier.parse("hbm:pwr_casing"),
		Identifier.parse("hbm:pwr_channel"),
		Identifier.parse("hbm:pwr_control"),
		Identifier.parse("hbm:pwr_fuel"),
		Identifier.parse("hbm:pwr_controller"),
		Identifier.parse("hbm:pwr_heatex"),
		Identifier.parse("hbm:pwr_heatsink"),
		Identifier.parse("hbm:pwr_neutron_source"),
		Identifier.parse("hbm:pwr_port"),
		Identifier.parse("hbm:pwr_reflector")
	);

	/**
	 * Cytavo CursedBlocks PWR block items, shown while the addon PWR content is enabled.
	 */
	public static final List<Identifier> ADDON = List.of(
		CursedBlocks.LWR_CASING.id(),
		CursedBlocks.LWR_CHANNEL.id(),
		CursedBlocks.REACTOR_CONDUCTOR.id(),
		CursedBlocks.LWR_EXCHANGER.id(),
		CursedBlocks.LWR_PORT.id(),
		CursedBlocks.LWR_ELEMENT.id(),
		CursedBlocks.REACTOR_ELEMENT.id(),
		CursedBlocks.REACTOR_ELEMENT_BLANK.id(),
		CursedBlocks.LWR_CONTROL.id(),
		CursedBlocks.REACTOR_CONTROL.id(),
		CursedBlocks.LWR_TERMINAL.id(),
		CursedBlocks.REACTOR_HATCH.id(),
		CursedBlocks.REACTOR_HATCH_ALT.id(),
		CursedBlocks.LWR_SIGNAL.id(),
		CursedBlocks.LWR_OCCS_IN.id(),
		CursedBlocks.LWR_OCCS_OUT.id(),
		CursedBlocks.LWR_REFLECTOR.id()
	);

	/**
	 * The lambdas call PWRContentConfig.enabled() each time they run instead of capturing its
	 * value, so visibility follows the config whenever a predicate is checked.
	 */
	public static void register() {
		for (Identifier id : NATIVE) {
			// Native blocks belong to the MACHINES tab and pass only while the addon content is
			// off.
			CursedCreativeContents.visibleWhen(CreativeContents.Tab.MACHINES, id,
				() -> !PWRContentConfig.enabled());
		}

		// hbm PWR fuels and their hot and depleted stages are hidden while the addon content is enabled.
		for (RegistryHandle<PWRFuelItem> fuel : ModItems.PWR_FUELS) {
			// Fuels sit in the CONTROL tab, not MACHINES, so their tab must be named separately
			// from the blocks.
			CursedCreativeContents.visibleWhen(CreativeContents.Tab.CONTROL, fuel.id(),
				() -> !PWRContentConfig.enabled());
		}
		for (Reg.Handle<PWRFuelStageItem> h : ModItems.PWR_FUEL_HOT) {
			CursedCreativeContents.visibleWhen(CreativeContents.Tab.CONTROL, h.id(), () -> !PWRContentConfig.enabled());
		}
		for (Reg.Handle<PWRFuelStageItem> h : ModItems.PWR_FUEL_DEPLETED) {
			CursedCreativeContents.visibleWhen(CreativeContents.Tab.CONTROL, h.id(), () -> !PWRContentConfig.enabled());
		}

		// This predicate is the exact negation of the native one, so for any config value only one
		// of the two block sets is visible.
		for (Identifier id : ADDON) {
			CursedCreativeContents.visibleWhen(CreativeContents.Tab.MACHINES, id,
				PWRContentConfig::enabled);
		}
	}
}
