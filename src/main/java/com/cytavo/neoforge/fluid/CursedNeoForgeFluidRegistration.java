/*
 * Registers finite and classic fluids with their fluid types through two deferred registers, and
 * exposes placed-fluid buckets through the fluid item capability. initialize must run with the
 * event bus before registration fires: it attaches both registers and installs this class as the
 * finite-fluid factory, together with a density lookup. register and registerClassic only add
 * entries to those registers. They return handles that resolve after the registries are filled,
 * and the fluids receive their type as a lazy holder for the same reason.
 */
package com.cytavo.neoforge.fluid;

import com.hbm.blocks.fluid.ClassicFluid;
import com.hbm.blocks.fluid.NeoForgeClassicFluid;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blocks.fluid.CursedFiniteFluid;
import com.cytavo.inventory.fluid.CursedFiniteFluidRegistry;
import com.cytavo.items.CursedItems;
import com.cytavo.items.tool.CursedBucketItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.transfer.fluid.BucketResourceHandler;

/**
 * NeoForge registration for finite and classic fluids. Classic fluids get
 * separate still and flowing registry IDs, sharing one fluid type.
 */
public final class CursedNeoForgeFluidRegistration implements CursedFiniteFluidRegistry.Factory {
	private static final DeferredRegister<Fluid> FLUIDS =
		DeferredRegister.create(Registries.FLUID, "cytavo");
	private static final DeferredRegister<FluidType> TYPES =
		DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "cytavo");

	private CursedNeoForgeFluidRegistration() {
	}

	public static void initialize(final IEventBus bus) {
		FLUIDS.register(bus);
		TYPES.register(bus);

		// The density lookup reads each fluid's NeoForge type. For a CursedFluidType that is the
		// density given to its constructor.
		CursedFiniteFluidRegistry.install(
			new CursedNeoForgeFluidRegistration(),
			fluid -> fluid.getFluidType().getDensity()
		);
	}

	/**
	 * Each placed-fluid bucket gets a BucketResourceHandler built from the item access, so the
	 * generic capability can fill or empty it. Each bucket handle is resolved right here, so the
	 * items must already be registered when this event fires.
	 */
	public static void registerCapabilities(RegisterCapabilitiesEvent event) {
		for (Reg.Handle<CursedBucketItem> item : CursedItems.PLACED_FLUID_BUCKETS) {
			event.registerItem(
				Capabilities.Fluid.ITEM,
				(stack, access) -> new BucketResourceHandler(access),
				item.get()
			);
		}
	}

	@Override
	public RegistryHandle<? extends CursedFiniteFluid> register(String id, CursedFiniteFluid.Spec spec) {
		// Only the path is registered, under the cytavo namespace, while the returned handle keeps
		// the full id. An id in another namespace would not match what was registered.
		Identifier identifier = Identifier.parse(id);
		// The type and the fluid use the same path in two different registries. The fluid's
		// supplier captures the type holder rather than its value, because the type does not exist
		// yet when that supplier is created.
		DeferredHolder<FluidType, CursedFluidType> type = TYPES.register(
			identifier.getPath(),
			() -> new CursedFluidType(
				spec.physics(),
				spec.density(),
				spec.viscosity(),
				spec.temperature(),
				spec.languageKey()
			)
		);
		DeferredHolder<Fluid, NativeFinite> fluid = FLUIDS.register(
			identifier.getPath(),
			() -> new NativeFinite(spec, type)
		);
		return RegistryHandle.of(identifier, fluid);
	}

	@Override
	public ClassicFluid.Pair registerClassic(
		String id,
		ClassicFluid.Spec spec,
		int viscosity,
		int temperature,
		String languageKey
	) {
		Identifier stillId = Identifier.parse(id);
		// The prefix applies to the path only, so "cytavo:oil" becomes "cytavo:flowing_oil".
		Identifier flowingId = stillId.withPrefix("flowing_");
		// Lazy holders let each of the two fluids refer to both before registration.
		DeferredHolder<Fluid, Fluid> source = DeferredHolder.create(Registries.FLUID, stillId);
		DeferredHolder<Fluid, Fluid> flowing = DeferredHolder.create(Registries.FLUID, flowingId);
		// A single type is registered under the still path and shared by both fluids. The flowing
		// path has no type entry of its own.
		DeferredHolder<FluidType, CursedFluidType> type = TYPES.register(
			stillId.getPath(),
			() -> new CursedFluidType(
				spec.physics(),
				spec.density(),
				viscosity,
				temperature,
				languageKey
			)
		);
		// Source and flowing fluids get the same two lazy holders plus the type, so each can look
		// up its counterpart once the registry is built.
		DeferredHolder<Fluid, NeoForgeClassicFluid.Source> stillFluid = FLUIDS.register(
			stillId.getPath(),
			() -> new NeoForgeClassicFluid.Source(spec, source, flowing, type)
		);
		DeferredHolder<Fluid, NeoForgeClassicFluid.Flowing> flowingFluid = FLUIDS.register(
			flowingId.getPath(),
			() -> new NeoForgeClassicFluid.Flowing(spec, source, flowing, type)
		);
		return new ClassicFluid.Pair(
			RegistryHandle.of(stillId, stillFluid),
			RegistryHandle.of(flowingId, flowingFluid)
		);
	}

	/**
	 * A finite fluid whose type is looked up through the registered holder on every call.
	 * getFluidType only works after the fluid type registry has been filled.
	 */
	private static final class NativeFinite extends CursedFiniteFluid {
		private final Supplier<? extends FluidType> type;

		private NativeFinite(CursedFiniteFluid.Spec spec, Supplier<? extends FluidType> type) {
			super(spec);
			this.type = type;
		}

		@Override
		public FluidType getFluidType() {
			return this.type.get();
		}
	}
}
