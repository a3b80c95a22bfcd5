/*
 * Wraps existing fluid and energy capability providers so that mod-owned storage answers first and
 * the wrapped projection provider answers otherwise. Each wrapper first resolves the owner behind
 * the queried position: a native endpoint, an owned fluid host, or the owner of a folded
 * multiblock cell. It returns null when that owner exposes nothing on the side, and throws when a
 * port or handler belongs to a different owner. Sided energy access needs both a declared-domain
 * bit from MachineCaps (1 for power in, 2 for power out) and acceptance of that role on the side.
 */
package com.cytavo.neoforge.capability;

import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.MachineCaps;
import com.hbm.capability.MachineEnergyHandler;
import com.hbm.capability.NtmCapabilities;
import com.cytavo.capability.NativeEnergyEndpoint;
import com.cytavo.capability.NativeFluidEndpoint;
import com.cytavo.capability.NativeFluidPortEndpoint;
import com.cytavo.capability.OwnedEnergyPort;
import com.cytavo.capability.OwnedEnergyStaging;
import com.cytavo.capability.OwnedFluidHost;
import com.cytavo.capability.OwnedFluidPort;
import com.cytavo.capability.OwnedFluidStaging;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.IBlockCapabilityProvider;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

public final class CursedNeoForgeCaps {
	private CursedNeoForgeCaps() {}

	public static IBlockCapabilityProvider<ResourceHandler<FluidResource>, @Nullable Direction> fluid(
			IBlockCapabilityProvider<ResourceHandler<FluidResource>, @Nullable Direction> projection) {
		// Lookup order is a native fluid endpoint, then a port-endpoint host, then a sided
		// owned-host resolution, and finally the projection.
		return (level, pos, state, be, side) -> {
			NativeFluidEndpoint nativeOwner = NativeFluidEndpoint.ownerAt(level, pos, state, be);
			if (nativeOwner != null) return NativeFluidHandler.of(nativeOwner.nativeFluidStore(pos, state, side));

			BlockEntity host = OwnedFluidHost.at(level, pos, state, be);
			if (host instanceof NativeFluidPortEndpoint endpoint) {
				OwnedFluidPort port = endpoint.nativeFluidPort(pos, state, side);
				// A port endpoint with no port for this side exposes nothing; the lookup returns
				// null here and does not fall back to the projection.
				if (port == null) return null;
				// The port must be stored by this exact host object; a port owned by another block
				// entity is treated as a broken invariant.
				if (port.storageOwner() != host)
					throw new IllegalStateException("Native fluid port belongs to another owner");
				return OwnedFluidHandler.of(host, level, pos, side, port, endpoint);
			}
			// Unsided queries (side null) skip the owned-host path and reach the projection.
			if (side != null && host instanceof OwnedFluidHost) {
				// Resolution is tried with the final argument true, and with false only when the
				// first attempt finds nothing.
				FluidHandler machine = OwnedFluidHandler.resolve(level, pos, side, null, true);
				if (machine == null)
					machine = OwnedFluidHandler.resolve(level, pos, side, null, false);
				if (machine instanceof OwnedFluidPort port && port.storageOwner() != null) {
					// A port with zero tanks or without a staging owner yields null rather than
					// the projection, so the face stays closed.
					if (port.tankCount() == 0 || OwnedFluidStaging.ownerOf(port) == null) return null;
					return OwnedFluidHandler.of(host, level, pos, side, port, null);
				}
			}
			return projection.getCapability(level, pos, state, be, side);
		};
	}

	public static IBlockCapabilityProvider<EnergyHandler, @Nullable Direction> energy(
			IBlockCapabilityProvider<EnergyHandler, @Nullable Direction> projection) {
		return (level, pos, state, be, side) -> {
			BlockEntity nativeOwner = be;
			// A folded multiblock cell has no block entity of its own, so its owner is resolved;
			// any other position with a null be stays null and falls to the projection.
			if (nativeOwner == null && MultiblockSurface.isFoldedCell(state))
				nativeOwner = MultiblockSurface.resolveOwner(level, pos, state, null);
			if (!(nativeOwner instanceof NativeEnergyEndpoint endpoint)) return projection.getCapability(level, pos, state, be, side);
			// An owner that does not declare 64 exposes no energy at all, not even through the
			// projection.
			if (!MultiblockSurface.ownerDeclares(nativeOwner, 64)) return null;
			int bits = MachineCaps.declaredDomains(nativeOwner);
			// Worked case: bits 3 with the side accepting only POWER_OUT gives a null receiver and
			// a non-null provider, so the handler is built with the provider as its primary.
			com.hbm.api.energymk2.EnergyHandler receiver = (bits & 1) != 0
					&& MachineCaps.accepts(nativeOwner, side, NtmCapabilities.CapRole.POWER_IN)
					? endpoint.nativeEnergyHandler(pos, state, side, NtmCapabilities.CapRole.POWER_IN) : null;
			com.hbm.api.energymk2.EnergyHandler provider = (bits & 2) != 0
					&& MachineCaps.accepts(nativeOwner, side, NtmCapabilities.CapRole.POWER_OUT)
					? endpoint.nativeEnergyHandler(pos, state, side, NtmCapabilities.CapRole.POWER_OUT) : null;
			// Each handler the endpoint returns must be the owner object itself; any other object
			// throws instead of being wrapped.
			if ((receiver != null && receiver != nativeOwner) || (provider != null && provider != nativeOwner))
				throw new IllegalStateException("Native energy endpoint returned another owner's handler");
			// When both roles are null the side exposes nothing; otherwise the receiver is the
			// primary handler if present, and the provider if not.
			return receiver == null && provider == null ? null
					: new MachineEnergyHandler(receiver != null ? receiver : provider,
							nativeOwner, receiver, provider, pos, side);
		};
	}

	public static ICapabilityProvider<BlockEntity, @Nullable Direction, EnergyHandler> ownedEnergy(
			ICapabilityProvider<BlockEntity, @Nullable Direction, EnergyHandler> projection) {
		return (be, side) -> {
			OwnedEnergyPort storage = be instanceof com.hbm.api.energymk2.EnergyHandler e
					? OwnedEnergyStaging.portOf(e) : null;
			// Unsided queries, and block entities that are not energy handlers with a staged port,
			// go to the projection unchanged.
			if (side == null || storage == null) return projection.getCapability(be, side);
			// The cast holds because storage is non-null only when be passed the instanceof test
			// above.
			com.hbm.api.energymk2.EnergyHandler machine = (com.hbm.api.energymk2.EnergyHandler)be;
			int bits = MachineCaps.declaredDomains(be);
			com.hbm.api.energymk2.EnergyHandler in = (bits & 1) != 0
					&& MachineCaps.accepts(be, side, NtmCapabilities.CapRole.POWER_IN) ? machine : null;
			com.hbm.api.energymk2.EnergyHandler out = (bits & 2) != 0
					&& MachineCaps.accepts(be, side, NtmCapabilities.CapRole.POWER_OUT) ? machine : null;
			// The same object serves as both input and output when both roles pass;
			// OwnedEnergyHandler.of reuses the per-side handler where it can.
			return in == null && out == null ? null : OwnedEnergyHandler.of(storage, be, in, out, side);
		};
	}
}
