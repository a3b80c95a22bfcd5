/*
 * Implements the shared tagged-fluid operations on the Fabric transfer API, which counts in
 * droplets at 81 per millibucket while the tanks count millibuckets. Tanks are exposed through
 * CursedFabricTaggedFluidStorage. Each of the two transfers runs in its own outer transaction and
 * converts the droplet count back to millibuckets. Block providers are queued on
 * Caps.pendingBlocks, and combine and readOnly wrap stores with the stock transfer-API classes.
 */
package com.cytavo.fabric.fluid;

import com.hbm.platform.Caps;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class CursedFabricTaggedFluidFactory
		implements CursedTaggedFluidCapabilities.Factory {
	/**
	 * Fixed Fabric conversion rate, so a 1000 mb tank holds 81000 droplets.
	 */
	private static final long DROPLETS_PER_MB = 81L;

	@Override
	public Storage<FluidVariant> create(
			TaggedFluidTank tank,
			boolean allowInsert,
			boolean allowExtract,
			Predicate<Fluid> allowed
	) {
		return new CursedFabricTaggedFluidStorage(
				tank,
				allowInsert,
				allowExtract,
				allowed
		);
	}

	@Override
	public int itemToTank(
			SimpleContainer container,
			TaggedFluidTank destination,
			Predicate<Fluid> allowed
	) {
		// Only slot 0 of the container is checked; if it has no fluid store, nothing moves and 0
		// is returned.
		Storage<FluidVariant> source = Caps.findFluidStore(container, 0);
		if (source == null) {
			return 0;
		}
		// The destination is wrapped as insert-only, so this move can fill it but never drain it.
		Storage<FluidVariant> target = create(
				destination,
				true,
				false,
				allowed
		);
		long moved;
		try (Transaction transaction = Transaction.openOuter()) {
			moved = StorageUtil.move(
					source,
					target,
					variant -> allowed.test(variant.getFluid()),
					destination.capacity() * DROPLETS_PER_MB,
					transaction
			);
			// Returning here closes the transaction without a commit, which the transfer API
			// treats as an abort.
			if (moved == 0L) {
				return 0;
			}
			transaction.commit();
		}
		// For example, 81000 droplets moved gives 1000 mb; any remainder below 81 is rejected.
		if (moved % DROPLETS_PER_MB != 0L) {
			throw new IllegalStateException(
					"Tagged item transfer accepted a partial millibucket"
			);
		}
		return Math.toIntExact(moved / DROPLETS_PER_MB);
	}

	@Override
	public Component nativeName(Fluid fluid) {
		return FluidVariantAttributes.getName(FluidVariant.of(fluid));
	}

	@Override
	public int nativeTemperatureCelsius(Fluid fluid) {
		// Fabric reports temperatures in kelvin
		return FluidVariantAttributes.getTemperature(FluidVariant.of(fluid)) - 273;
	}

	@Override
	public boolean hasExtractable(
			Storage<FluidVariant> source,
			Fluid fluid,
			int amountMb
	) {
		for (StorageView<FluidVariant> view : source.nonEmptyViews()) {
			if (view.getResource().getFluid() != fluid) {
				continue;
			}
			long simulated = StorageUtil.simulateExtract(
					view,
					view.getResource(),
					amountMb * DROPLETS_PER_MB,
					null
			);
			// A view qualifies as soon as at least one whole millibucket could be extracted, even
			// if that is less than amountMb.
			if (simulated >= DROPLETS_PER_MB) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int move(
			Storage<FluidVariant> source,
			Storage<FluidVariant> destination,
			Fluid fluid,
			int amountMb
	) {
		long moved;
		try (Transaction transaction = Transaction.openOuter()) {
			moved = StorageUtil.move(
					source,
					destination,
					variant -> variant.getFluid() == fluid,
					amountMb * DROPLETS_PER_MB,
					transaction
			);
			// The check runs before the commit, so throwing closes the transaction uncommitted and
			// the move is rolled back.
			if (moved % DROPLETS_PER_MB != 0L) {
				throw new IllegalStateException(
						"FF native bridge accepted a fractional millibucket"
				);
			}
			transaction.commit();
		}
		return Math.toIntExact(moved / DROPLETS_PER_MB);
	}

	@Override
	public BlockApiLookup<Storage<FluidVariant>, Direction> token() {
		return FluidStorage.SIDED;
	}

	@Override
	public void registerProvider(
			Supplier<? extends Block> block,
			BlockApiLookup.BlockApiProvider<Storage<FluidVariant>, Direction> provider
	) {
		// The provider is not registered with the lookup here; it is queued on the shared pending
		// list together with the sided fluid lookup.
		Caps.pendingBlocks.add(new Caps.BlockRegistration<>(
				FluidStorage.SIDED,
				block,
				provider
		));
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public Storage<FluidVariant> combine(Storage<FluidVariant>... stores) {
		// A raw CombinedStorage is built over an immutable list of the given stores, hence the
		// suppressed warnings.
		return new CombinedStorage(List.of(stores));
	}

	@Override
	public Storage<FluidVariant> readOnly(Storage<FluidVariant> store) {
		return FilteringStorage.readOnlyOf(store);
	}
}
