/*
 * Provides the NeoForge side of tagged-fluid handling: tank-backed handlers, transactional moves
 * between handlers, fluid names and temperatures, and block capability registration and combining.
 * Each transfer opens its own root transaction, and only commits when fluid is really meant to
 * move.
 */
package com.cytavo.neoforge.fluid;

import com.hbm.platform.Caps;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.IBlockCapabilityProvider;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class CursedNeoForgeTaggedFluidFactory
	implements CursedTaggedFluidCapabilities.Factory {
	@Override
	public ResourceHandler<FluidResource> create(
		TaggedFluidTank tank,
		boolean inputEnabled,
		boolean outputEnabled,
		Predicate<Fluid> validator
	) {
		return new CursedNeoForgeTaggedFluidStorage(
			tank, inputEnabled, outputEnabled, validator
		);
	}

	@Override
	public int itemToTank(
		SimpleContainer container,
		TaggedFluidTank tank,
		Predicate<Fluid> validator
	) {
		// Only slot 0 of the container is checked for a fluid-holding item. If it has no handler,
		// nothing moves and the result is 0.
		ResourceHandler<FluidResource> input = Caps.findFluidStore(container, 0);
		if (input == null)
			return 0;
		// The target handler accepts input but refuses output. The move is capped at the tank's
		// whole capacity, not its free space, so any further limit comes from the handler.
		var output = create(tank, true, false, validator);
		try (var transaction = Transaction.openRoot()) {
			int moved = ResourceHandlerUtil.move(
				input, output, resource -> validator.test(resource.getFluid()),
				tank.capacity(), transaction
			);
			// Leaving the try block without a commit aborts the transaction, so any changes either
			// side recorded are undone.
			if (moved == 0)
				return 0;
			transaction.commit();
			return moved;
		}
	}

	@Override
	public Component nativeName(Fluid fluid) {
		return FluidResource.of(fluid).getHoverName();
	}

	@Override
	public int nativeTemperatureCelsius(Fluid fluid) {
		// Type temperatures are treated as kelvin with an integer offset of 273, so a type
		// temperature of 300 returns 27.
		return FluidResource.of(fluid).getFluidType().getTemperature() - 273;
	}

	@Override
	public boolean hasExtractable(
		ResourceHandler<FluidResource> handler,
		Fluid fluid,
		int amount
	) {
		// The transaction is never committed, so this only simulates extraction.
		try (var transaction = Transaction.openRoot()) {
			for (int i = 0; i < handler.size(); ++i) {
				FluidResource stored = handler.getResource(i);
				// Slots are matched by Fluid identity alone, so components are ignored when
				// choosing a slot. The extract call still passes the stored resource with its
				// components.
				if (stored.getFluid() != fluid)
					continue;
				// Any positive result counts, even a partial one: if the handler yields 40 of a
				// requested 100, the answer is still true.
				if (handler.extract(i, stored, amount, transaction) > 0)
					return true;
			}
			return false;
		}
	}

	@Override
	public int move(
		ResourceHandler<FluidResource> input,
		ResourceHandler<FluidResource> output,
		Fluid fluid,
		int amount
	) {
		// Unlike itemToTank, this commits even when nothing moved. The only filter is an exact
		// match on the fluid.
		try (var transaction = Transaction.openRoot()) {
			int moved = ResourceHandlerUtil.move(
				input, output, resource -> resource.getFluid() == fluid,
				amount, transaction
			);
			transaction.commit();
			return moved;
		}
	}

	@Override
	public BlockCapability<ResourceHandler<FluidResource>, Direction> token() {
		return Capabilities.Fluid.BLOCK;
	}

	@Override
	public void registerProvider(
		Supplier<? extends Block> block,
		IBlockCapabilityProvider<ResourceHandler<FluidResource>, Direction> provider
	) {
		// Nothing is registered here yet. The provider is queued in Caps.pendingBlocks against the
		// fluid block capability for later registration.
		Caps.pendingBlocks.add(new Caps.BlockRegistration<>(Capabilities.Fluid.BLOCK, block, provider));
	}

	@Override
	public ResourceHandler<FluidResource> combine(
		ResourceHandler<FluidResource>... handlers
	) {
		return new CombinedResourceHandler<>(handlers);
	}

	@Override
	public ResourceHandler<FluidResource> readOnly(
		ResourceHandler<FluidResource> handler
	) {
		return new CursedReadOnlyFluidStorage(handler);
	}
}
