/*
 * An FF connector that accepts fluid, where receiving returns the tank to fill for a stack, or
 * null to refuse it.
 */
package com.cytavo.blockentity.network;

import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import org.jspecify.annotations.Nullable;

public interface FFReceiver extends FFConnector {
	@Nullable TaggedFluidTank receiving(TaggedFluidStack type);
}
