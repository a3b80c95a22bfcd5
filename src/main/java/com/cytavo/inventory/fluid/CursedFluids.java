/*
 * register() registers the addon's fluid traits, then calls define once per kind. define puts each
 * new fluid in the game's fluid registry under the cytavo namespace and records its property,
 * texture and tank flag in KINDS. The static fields are filled as each kind is defined, and the
 * accessors hand them out through require. properties() copies KINDS for HBM's property table,
 * while sprite and usesWhiteTank serve rendering by looking a fluid up through
 * NTMFluidProperties.kindOf.
 */
package com.cytavo.inventory.fluid;

import com.hbm.inventory.fluid.HazardSymbol;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluidProperty;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.trait.CoolableTrait;
import com.hbm.inventory.fluid.trait.CorrosiveTrait;
import com.hbm.inventory.fluid.trait.FluidTrait;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.hbm.inventory.fluid.trait.RadiationReleaseTrait;
import com.cytavo.inventory.fluid.trait.CursedFluidTraits;
import com.cytavo.inventory.fluid.trait.FT_APRCoolant;
import com.cytavo.inventory.fluid.trait.FT_LFTRCoolant;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * The fluid kinds of this mod: each is a tank-only fluid in the cytavo namespace with its own HBM
 * property entry (temperature, hazard diamond, tint and traits). register() creates them once;
 * the accessors throw until it has run.
 */
public final class CursedFluids {
	/**
	 * texture is the stem of the kind's own sprite, or null for the shared default sprite of its
	 * state. whiteTank kinds have no tank texture, so tanks draw them as plain tinted bodies.
	 */
	private record Kind(NTMFluidProperty property, @Nullable String texture, boolean whiteTank) {}

	/** Default sprite stems, the same files as CursedNativeFluidSprites. */
	private static final String GAS = "gas_default";
	/**
	 * Picked when a kind has no texture of its own and has neither the gaseous nor the viscous
	 * trait.
	 */
	private static final String LIQUID = "fluid_default_still";
	/**
	 * Picked for kinds without a texture that have the viscous trait but not the gaseous one.
	 */
	private static final String VISCOUS = "fluid_viscous_default_still";

	/** Identity keys, in registration order. */
	private static final Map<Fluid, Kind> KINDS = Collections.synchronizedMap(new LinkedHashMap<>());

	/**
	 * Doubles as the registered flag: register() refuses to run again once this is set.
	 */
	private static @Nullable Fluid fluoride;
	private static @Nullable Fluid hotAir;
	private static @Nullable Fluid hotWater;
	private static @Nullable Fluid oxygenGas;
	private static @Nullable Fluid pyrogel;
	private static @Nullable Fluid deathsteam;
	private static @Nullable Fluid coolantMal;
	private static @Nullable Fluid uf6U233;
	private static @Nullable Fluid uf6U235;

	private CursedFluids() {
	}

	/**
	 * Registers the addon's fluid traits and codecs first, then the kinds. The kinds must exist
	 * before the HBM property table is first read, since that table is built only once.
	 */
	public static void register() {
		// A second call throws rather than registering the same names twice.
		if (fluoride != null) throw new IllegalStateException("Cursed fluids are already registered");
		CursedFluidTraits.register();
		// FLiBe: the molten fluoride salt the LFTR machines carry.
		fluoride = define("flibe", 500, 3, 0, 1, 0xFFB4E1E1, "fluoride", false,
				FluidTraitSimple.FT_Liquid.INSTANCE, new FT_LFTRCoolant(1F), new CorrosiveTrait(20));
		// Hot air and hot water leave the coolant heat exchanger and cool back through the same
		// steps the exchanger heats them with: 2 air + 50 heat -> 3 hot air, 1 water + 70 -> 1.
		hotAir = define("hot_air", 200, 1, 0, 0, 0xFFF2D9C6, null, true,
				CoolableTrait.builder(() -> NTMFluids.AIR, 3, 2, 50).efficiency(CoolableTrait.Mode.HEATEXCHANGER, 1D).build(),
				FluidTraitSimple.FT_Gaseous.INSTANCE);
		hotWater = define("hot_water", 90, 1, 0, 0, 0xFF5F6FFF, null, true,
				CoolableTrait.builder(() -> NTMFluids.WATER, 1, 1, 70).efficiency(CoolableTrait.Mode.HEATEXCHANGER, 1D).build(),
				FluidTraitSimple.FT_Liquid.INSTANCE);
		// Gaseous oxygen, the default APR coolant; it condenses to HBM's oxygen.
		oxygenGas = define("oxygen_gas", 20, 3, 0, 0, 0xFFC8DCFF, null, true,
				FluidTraitSimple.FT_Gaseous.INSTANCE, new FT_APRCoolant(NTMFluids.OXYGEN, 10, 1));
		// The hot partner of cryogel in the DFC exhaust.
		pyrogel = define("pyrogel", 1200, 2, 2, 1, 0xFFFF6A1F, null, true,
				CoolableTrait.builder(() -> NTMFluids.CRYOGEL, 1, 1, 1000).efficiency(CoolableTrait.Mode.HEATEXCHANGER, 1D).build(),
				FluidTraitSimple.FT_Liquid.INSTANCE, FluidTraitSimple.FT_Viscous.INSTANCE);
		// The first modular turbine stage, above HBM's ultra-hot steam.
		deathsteam = define("deathsteam", 4500, 4, 0, 0, 0xFFE16A6A, null, true,
				CoolableTrait.builder(() -> NTMFluids.ULTRAHOTSTEAM, 1, 10, 4500).efficiency(CoolableTrait.Mode.TURBINE, 1D)
						.efficiency(CoolableTrait.Mode.HEATEXCHANGER, 1D).build(),
				FluidTraitSimple.FT_Gaseous.INSTANCE);
		// Flashed primary coolant caught in the PWR emergency tank.
		coolantMal = define("coolant_mal", 800, 3, 0, 1, 0xFFB36B75, null, true,
				FluidTraitSimple.FT_Gaseous.INSTANCE, new CorrosiveTrait(10));
		// The two UF6 kinds share the uf6 texture, the tint and every trait except the radiation
		// release: 0.5 here, 0.2 for U-235.
		uf6U233 = define("uf6_u233", 60, 4, 0, 2, 0xFFD1CEBE, "uf6", false,
				FluidTraitSimple.FT_Gaseous.INSTANCE, new CorrosiveTrait(15), new RadiationReleaseTrait(0.5F));
		uf6U235 = define("uf6_u235", 60, 4, 0, 2, 0xFFD1CEBE, "uf6", false,
				FluidTraitSimple.FT_Gaseous.INSTANCE, new CorrosiveTrait(15), new RadiationReleaseTrait(0.2F));
	}

	private static Fluid define(String name, int temperature, int health, int flame, int react, int color,
			@Nullable String texture, boolean whiteTank, FluidTrait... traits) {
		// Every call registers a new NTMFluids.Kind, and that registered object is the identity
		// key stored in KINDS and returned to the caller.
		Fluid fluid = Registry.register(BuiltInRegistries.FLUID, Identifier.fromNamespaceAndPath("cytavo", name), new NTMFluids.Kind());
		// The hazard symbol is always NONE. Traits keep their argument order, and List.of throws
		// on a null trait.
		KINDS.put(fluid, new Kind(new NTMFluidProperty(temperature, health, flame, react, HazardSymbol.NONE, color, List.of(traits)),
				texture, whiteTank));
		return fluid;
	}

	private static Fluid require(@Nullable Fluid fluid) {
		// Also reached when register() threw partway through and the later kinds were never
		// defined.
		if (fluid == null) throw new IllegalStateException("CursedFluids.register() has not run");
		return fluid;
	}

	public static Fluid fluoride() { return require(fluoride); }
	public static Fluid hotAir() { return require(hotAir); }
	public static Fluid hotWater() { return require(hotWater); }
	public static Fluid oxygenGas() { return require(oxygenGas); }
	public static Fluid pyrogel() { return require(pyrogel); }
	public static Fluid deathsteam() { return require(deathsteam); }
	public static Fluid coolantMal() { return require(coolantMal); }
	public static Fluid uf6U233() { return require(uf6U233); }
	public static Fluid uf6U235() { return require(uf6U235); }

	/** The HBM property entries of this mod's kinds, handed to the property table as it is built. */
	public static Map<Fluid, NTMFluidProperty> properties() {
		// An identity map, matching KINDS, which is keyed by the registered objects; the caller
		// gets a fresh map, so changes to it never reach KINDS.
		Map<Fluid, NTMFluidProperty> properties = new IdentityHashMap<>();
		// The lock is held for the whole copy, so no define can add a kind in the middle of it.
		synchronized (KINDS) {
			KINDS.forEach((fluid, kind) -> properties.put(fluid, kind.property()));
		}
		return properties;
	}

	private static @Nullable Kind kind(@Nullable Fluid fluid) {
		// The key is whatever kindOf returns for the fluid, not necessarily the fluid passed in; a
		// null fluid gives null.
		return fluid == null ? null : KINDS.get(NTMFluidProperties.kindOf(fluid));
	}

	/**
	 * The sprite of one of this mod's kinds, wrapped in the same patterns HBM's lookup uses: its
	 * own texture stem, else the default sprite of its state. Null for every other fluid, so HBM's
	 * lookup runs.
	 */
	public static @Nullable Identifier sprite(Fluid fluid, String patternStart, String patternEnd) {
		Kind kind = kind(fluid);
		if (kind == null) return null;
		// The kind's own texture wins first, then gaseous is checked before viscous. pyrogel has
		// no texture and is liquid and viscous, so it gets the viscous stem; hot_air gets the gas
		// stem, and flibe keeps fluoride.
		String stem = kind.texture() != null ? kind.texture()
				: kind.property().hasTrait(FluidTraitSimple.FT_Gaseous.class) ? GAS
				: kind.property().hasTrait(FluidTraitSimple.FT_Viscous.class) ? VISCOUS
				: LIQUID;
		// The result is always in the cytavo namespace, even for the shared default stems.
		return Identifier.fromNamespaceAndPath("cytavo", patternStart + stem + patternEnd);
	}

	/** Whether tanks draw the fluid as a plain tinted body: this mod's kinds without a tank texture. */
	public static boolean usesWhiteTank(@Nullable Fluid fluid) {
		Kind kind = kind(fluid);
		// False for null, for fluids that are not this mod's kinds, and for the kinds with their
		// own textures: flibe and the two UF6 kinds.
		return kind != null && kind.whiteTank();
	}
}
