/*
 * Detects antimatter pipe networks and blows up providers whose fluid would reach a receiver with
 * a different owner identity. allow reports such a transfer as illegal and queues the provider's
 * block entity in a per-level failure list. Each queued failure is also registered with the
 * level's transition watch, so an owner that leaves before the tick ends drops itself from the
 * list. register hooks flush into the post-tick server event. flush explodes every queued owner in
 * each level and empties the list.
 */
package com.cytavo.blockentity.network;

import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.blockentity.TransitionWatch;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.hbm.platform.ServerEvents;
import com.hbm.uninos.graph.GraphNode;
import com.hbm.uninos.graph.GraphSegment;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NodeNetwork;
import com.hbm.util.ChunkUtil;
import com.cytavo.capability.OwnedFluidPort;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** Queues antimatter providers that would feed a different owner and detonates them after each server tick. */
public final class OrdinaryAntimatter {
	/**
	 * Watcher bound to one owner. The failure list and the watch registration both use this
	 * object's identity.
	 */
	public static final class Failure implements TransitionWatch.Watcher {
		private final BlockEntity owner;
		private Failure(BlockEntity owner) { this.owner = owner; }
		/**
		 * A removed owner and an unloaded owner are handled the same way. Dropping the watcher
		 * from the list and from the watch means flush never explodes a block entity that has
		 * already gone.
		 */
		@Override
		public void gone(BlockEntity source,boolean unload) {
			ServerLevel level = (ServerLevel)source.getLevel();
			level.cytavo$amatFailures().remove(this);
			level.hbm$transitions().unwatch(source.getBlockPos().asLong(),this);
		}
	}

	private OrdinaryAntimatter() {}

	public static void register() {
		// Explosions are deferred to after the tick instead of happening inside allow while the
		// pipe network is being settled.
		Consumer<MinecraftServer> settle = server -> {for (ServerLevel level : server.getAllLevels()) flush(level);};
		ServerEvents.TICK_POST.add(settle);
	}

	/**
	 * The fluid comes from the first node, or from the first segment when that is EMPTY or there
	 * are no nodes. The network is handled only if that fluid has the antimatter trait.
	 */
	public static boolean handles(NodeNetwork<PipeData> net) {
		Fluid fluid = Fluids.EMPTY;
		for (GraphNode<PipeData> node : net.nodes) {fluid = node.data.fluid();break;}
		if (fluid == Fluids.EMPTY) for (GraphSegment<PipeData> segment : net.segments) {fluid = segment.data.fluid();break;}
		return NTMFluidProperties.hasTrait(fluid,FluidTraitSimple.FT_Amat.class);
	}

	/**
	 * Ports that report a storage owner collapse to that owner, so several ports of one storage
	 * compare equal under the reference checks in allow.
	 */
	private static Object identity(FluidHandler handler) {
		if (handler instanceof OwnedFluidPort port && port.storageOwner() != null) return port.storageOwner();
		return handler;
	}

	/**
	 * Returns true only if no provider with a positive available amount has a receiver of a
	 * different identity. Example: provider A has 10 available and receivers are A's own port and
	 * B. B differs, so the result is false and A is queued. Providers with nothing available, or
	 * with no differing receiver, are skipped.
	 */
	public static boolean allow(ServerLevel level,LevelNodeGraph<PipeData> graph,NodeNetwork<PipeData> net,Fluid fluid,AmatAdmission.Endpoints endpoints) {
		boolean legal = true;
		for (int i = 0; i < endpoints.providers(); i++) {
			FluidHandler provider = endpoints.provider(i);
			if (endpoints.providerAvailable(i) <= 0) continue;
			Object source = identity(provider);
			boolean admitted = false;
			for (int r = 0; r < endpoints.receivers(); r++) if (identity(endpoints.receiver(r)) != source) {admitted = true;break;}
			if (!admitted) continue;
			legal = false;
			// When the identity is not a block entity, the block entity at the provider position
			// is used, but only if its chunk is loaded. If none is found, nothing is queued, yet
			// the result stays false.
			if (source instanceof BlockEntity entity) {queue(level,entity);continue;}
			BlockEntity inspected = ChunkUtil.blockEntityIfLoaded(level,endpoints.providerPosition(i));
			if (inspected != null) queue(level,inspected);
		}
		return legal;
	}

	/**
	 * A linear scan keeps each owner in the list at most once.
	 */
	private static void queue(ServerLevel level,BlockEntity owner) {
		var failures = level.cytavo$amatFailures();
		for (int i = 0; i < failures.size(); i++) if (failures.get(i).owner == owner) return;
		Failure watcher = new Failure(owner);
		failures.add(watcher);
		// This registration lets Failure.gone remove the entry if the owner goes before flush
		// runs.
		level.hbm$transitions().watch(owner.getBlockPos().asLong(),watcher);
	}

	/**
	 * Each failure is unwatched before its explosion so gone cannot fire for it afterwards. The
	 * blast is centred in the owner's block with radius 5, fire on and block interaction. The loop
	 * runs until the list is empty.
	 */
	private static void flush(ServerLevel level) {
		var failures = level.cytavo$amatFailures();
		while (!failures.isEmpty()) {
			Failure failure = failures.removeFirst();
			BlockPos pos = failure.owner.getBlockPos();
			level.hbm$transitions().unwatch(pos.asLong(),failure);
			level.explode(null,pos.getX() + 0.5,pos.getY() + 0.5,pos.getZ() + 0.5,5,true,Level.ExplosionInteraction.BLOCK);
		}
	}
}
