/*
 * Static front for tagged tank fluid storage. Each method forwards its arguments to a single
 * Factory set by install. Before install, every call except move with a non-positive maximum
 * dereferences a null factory and throws a NullPointerException. Once set, the factory cannot be
 * replaced.
 */
package com.cytavo.inventory.fluid;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * Fluid storage helpers for tagged fluid tanks, backed by a factory installed once at startup.
 */
public final class CursedTaggedFluidCapabilities {
	/**
	 * Null until install. Shared by every static method here.
	 */
	private static Factory factory;

	private CursedTaggedFluidCapabilities() {
	}

	public static void install(Factory value) {
		// A second install throws and leaves the first factory in place.
		if (factory != null) throw new IllegalStateException("Cursed tagged fluid capabilities are already installed");
		factory = value;
	}

	public static Storage<FluidVariant> create(
			TaggedFluidTank tank,
			boolean input,
			boolean output,
			Predicate<Fluid> filter
	) {
		return factory.create(tank, input, output, filter);
	}

	public static BlockApiLookup<Storage<FluidVariant>, Direction> token() {
		return factory.token();
	}

	public static void registerProvider(
			Supplier<? extends Block> block,
			BlockApiLookup.BlockApiProvider<Storage<FluidVariant>, Direction> provider
	) {
		factory.registerProvider(block, provider);
	}

	public static Component nativeName(Fluid fluid) {
		return factory.nativeName(fluid);
	}

	public static int nativeTemperatureCelsius(Fluid fluid) {
		return factory.nativeTemperatureCelsius(fluid);
	}

	/**
	 * The varargs array is passed through unchanged.
	 */
	public static Storage<FluidVariant> combine(Storage<FluidVariant>... stores) {
		return factory.combine(stores);
	}

	public static Storage<FluidVariant> readOnly(Storage<FluidVariant> store) {
		return factory.readOnly(store);
	}

	public static boolean hasExtractable(Storage<FluidVariant> store, Fluid fluid, int maximum) {
		return factory.hasExtractable(store, fluid, maximum);
	}

	public static int move(Storage<FluidVariant> source, Storage<FluidVariant> destination, Fluid fluid, int maximum) {
		// A maximum of 0 or less returns 0 without reaching the factory. For example, move(a, b,
		// f, 0) gives 0 even before install.
		return maximum <= 0 ? 0 : factory.move(source, destination, fluid, maximum);
	}

	/** Transfers fluid from the container held in the item slots into the tank. */
	public static int itemToTank(SimpleContainer item, TaggedFluidTank tank, Predicate<Fluid> filter) {
		return factory.itemToTank(item, tank, filter);
	}

	/**
	 * Implemented elsewhere and installed once at startup. Each method matches a static wrapper
	 * above with the same arguments and result.
	 */
	public interface Factory {
		Storage<FluidVariant> create(TaggedFluidTank tank, boolean input, boolean output, Predicate<Fluid> filter);

		BlockApiLookup<Storage<FluidVariant>, Direction> token();

		void registerProvider(
				Supplier<? extends Block> block,
				BlockApiLookup.BlockApiProvider<Storage<FluidVariant>, Direction> provider
		);

		Component nativeName(Fluid fluid);

		int nativeTemperatureCelsius(Fluid fluid);

		/**
		 * Receives the same varargs array the combine wrapper was given.
		 */
		Storage<FluidVariant> combine(Storage<FluidVariant>... stores);

		boolean hasExtractable(Storage<FluidVariant> store, Fluid fluid, int maximum);

		int move(Storage<FluidVariant> source, Storage<FluidVariant> destination, Fluid fluid, int maximum);

		Storage<FluidVariant> readOnly(Storage<FluidVariant> store);

		int itemToTank(SimpleContainer item, TaggedFluidTank tank, Predicate<Fluid> filter);
	}
}
