/*
 * Registers five world fluids as static fields, each built when this class first loads: two
 * classic fluids through registerClassic and three finite ones through register. Every field calls
 * through CursedFiniteFluidRegistry's factory, so install must have run before this class is
 * touched. Otherwise the first field throws a NullPointerException and class loading fails. Fields
 * run in declaration order, so FINITE_FLUIDS is built only after the three handles it lists exist.
 * Calling the empty register method is enough to trigger all of this.
 */
package com.cytavo.inventory.fluid;

import com.hbm.blocks.fluid.ClassicFluid;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.fluid.CursedFiniteFluid;
import com.cytavo.items.CursedItems;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Registers the placeable world fluids of this mod.
 */
public final class CursedPlacedFluids {
	/** Classic fluoride: density 1000, temperature 773. */
	public static final ClassicFluid.Pair FLUORIDE_FLUID = CursedFiniteFluidRegistry.registerClassic(
			"cytavo:fluoride",
			new ClassicFluid.Spec(
					ClassicFluid.Physics.LAVA,
					8,
					5,
					1000,
					true,
					sprite("fluoride"),
					() -> CursedBlocks.FLUORIDE_FLUID.get(),
					() -> new ItemStack(CursedItems.FLUORIDE_BUCKET.get()),
					CursedFluids::fluoride
			),
			1000,
			773,
			"hbmfluid.flibe"
	);

	/** Finite balefire corium: density 31200, temperature 5273. */
	public static final RegistryHandle<? extends CursedFiniteFluid> BALECORIUM_FLUID =
			CursedFiniteFluidRegistry.register(
					"cytavo:balecorium",
					new CursedFiniteFluid.Spec(
							ClassicFluid.Physics.NONE,
							31_200,
							500,
							5_273,
							20,
							texture("corium_bale_still"),
							texture("corium_bale_flow"),
							() -> CursedBlocks.BALECORIUM_FLUID.get(),
							() -> new ItemStack(CursedItems.BALECORIUM_BUCKET.get()),
							null,
							"hbmfluid.balecorium"
					)
			);

	/** Finite molten osmiridium: density 31200, temperature 3473. */
	public static final RegistryHandle<? extends CursedFiniteFluid> OSMIRIDIUM_FLUID =
			CursedFiniteFluidRegistry.register(
					"cytavo:corecomponent",
					new CursedFiniteFluid.Spec(
							ClassicFluid.Physics.LAVA,
							31_200,
							2_000,
							3_473,
							30,
							texture("osmiridium_still"),
							texture("osmiridium_flow"),
							() -> CursedBlocks.OSMIRIDIUM_FLUID.get(),
							() -> new ItemStack(CursedItems.CORECOMPONENT_BUCKET.get()),
							null,
							"hbmfluid.corecomponent"
					)
			);

	/** Finite liquid concrete: density 31200, temperature 295. */
	public static final RegistryHandle<? extends CursedFiniteFluid> CONCRETE_FLUID =
			CursedFiniteFluidRegistry.register(
					"cytavo:cytavo_concrete",
					new CursedFiniteFluid.Spec(
							ClassicFluid.Physics.NONE,
							31_200,
							2_000,
							295,
							40,
							texture("concrete_static"),
							texture("concrete_flow"),
							() -> CursedBlocks.CYTAVO_CONCRETE_FLUID.get(),
							() -> new ItemStack(CursedItems.CYTAVO_CONCRETE_BUCKET.get()),
							() -> NTMFluids.LIQUID_CONCRETE,
							"hbmfluid.concrete"
					)
			);

	/** Classic liquid oxygen: density 1000, temperature 173. */
	public static final ClassicFluid.Pair LOX_FLUID = CursedFiniteFluidRegistry.registerClassic(
			"cytavo:oxygen",
			new ClassicFluid.Spec(
					ClassicFluid.Physics.WATER,
					8,
					5,
					1000,
					true,
					sprite("lox"),
					() -> CursedBlocks.OXYGEN_FLUID.get(),
					() -> new ItemStack(CursedItems.OXYGEN_BUCKET.get()),
					() -> NTMFluids.OXYGEN
			),
			1000,
			173,
			"hbmfluid.oxygen"
	);

	/** The finite fluids registered above. */
	public static final List<RegistryHandle<? extends CursedFiniteFluid>> FINITE_FLUIDS = List.of(
			BALECORIUM_FLUID,
			OSMIRIDIUM_FLUID,
			CONCRETE_FLUID
	);

	/**
	 * Not instantiable. Only static members are used.
	 */
	private CursedPlacedFluids() {
	}

	/** Loads this class so that the static registrations above run. */
	public static void register() {
	}

	/**
	 * Same path as texture. Example: sprite("lox") gives cytavo:block/forgefluid/lox.
	 */
	private static Identifier sprite(String stem) {
		// Kept apart from texture, though both give the same path.
		return texture(stem);
	}

	/**
	 * Example: texture("osmiridium_flow") gives cytavo:block/forgefluid/osmiridium_flow.
	 */
	private static Identifier texture(String name) {
		// The name is appended unchecked, so a character that is not valid in an identifier path
		// makes fromNamespaceAndPath throw.
		return Identifier.fromNamespaceAndPath("cytavo", "block/forgefluid/" + name);
	}
}
