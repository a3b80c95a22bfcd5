package com.cytavo.items.machine;

import com.hbm.api.fluidmk2.FluidFlushSender;
import com.cytavo.capability.CursedContract;

import net.minecraft.resources.Identifier;

/**
 * Holder for the fuzzy capability contracts.
 */
public final class FuzzyContracts {
	/**
	 * Not instantiable. Both contracts are created when the class is first initialized, and
	 * calling register() is what triggers that.
	 */
	private FuzzyContracts() {}

	/** Contract for {@link FuzzyFluidProvider}. */
	public static final CursedContract<FuzzyFluidProvider> OUTPUT =
			CursedContract.of(Identifier.parse("cytavo:fuzzy_output"), FuzzyFluidProvider.class);

	/** Contract for {@link FluidFlushSender}. */
	public static final CursedContract<FluidFlushSender> SENDING =
			CursedContract.of(Identifier.parse("cytavo:fuzzy_sending"), FluidFlushSender.class);

	/** Registers the contracts; called from {@link FuzzyContent#register()}. */
	public static void register() {
		// The static initializations above are the registration.
	}
}
