/*
 * Forms a PWR assembly from connected components and hands stored contents on when a component is
 * removed. diagnose scans the topology from a trigger, collects loaded parts, owner candidates and
 * their payloads, and re-registers each part's geometry reads. It then either publishes a refusal
 * status to every part, or picks one owner, merges all payloads into it and publishes FORMED.
 * retire moves a removed part's payloads to the lowest-positioned loaded member, or drops their
 * items when no member is loaded.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.util.ChunkUtil;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

final class PWRAssembly {
	private record Owned(PWRComponentBlockEntity carrier,PWRStorage payload) {}
	private static final Set<ServerLevel> BUSY = Collections.newSetFromMap(new IdentityHashMap<>());
	private PWRAssembly() {}

	static void diagnose(PWRComponentBlockEntity trigger) {
		diagnose(trigger,null);
	}

	static void diagnose(PWRComponentBlockEntity trigger,@Nullable BlockPos ownerSpec) {
		ServerLevel level = (ServerLevel)trigger.getLevel();
		// A nested call for a level already being diagnosed returns at once. The finally block
		// frees the level even if the pass throws.
		if (!BUSY.add(level)) return;
		try {
			diagnose(level,trigger,ownerSpec);
		} finally {
			BUSY.remove(level);
		}
	}

	private static void diagnose(ServerLevel level,PWRComponentBlockEntity trigger,@Nullable BlockPos ownerSpec) {
		PWRTopology.Result topology = PWRTopology.scan(new PWRTopologyView(level),trigger.getBlockPos());
		List<PWRComponentBlockEntity> parts = new ArrayList<>();
		List<PWRComponentBlockEntity> candidates = new ArrayList<>();
		List<Owned> payloads = new ArrayList<>();
		LongOpenHashSet reads = new LongOpenHashSet(topology.readPositions());
		boolean unreadable = !topology.complete();
		for (long raw : topology.members()) {
			BlockPos position = BlockPos.of(raw);
			PWRComponentBlockEntity part = PWRComponentBlockEntity.loaded(level,position);
			if (part == null) {
				// An unloaded candidate makes the assembly unreadable; other unloaded members are
				// skipped.
				if (topology.candidates().contains(raw)) unreadable = true;
				continue;
			}
			parts.add(part);
			if (topology.candidates().contains(raw) && (ownerSpec == null || ownerSpec.equals(part.getBlockPos())))
				candidates.add(part);
			for (PWRStorage storage : part.payloads()) payloads.add(new Owned(part,storage));
			// A part's recorded owner must sit in a loaded, readable chunk at FULL status, or the
			// outcome is UNREADABLE; the owner position also joins the read set.
			if (part.ownerPosition != null) {
				reads.add(part.ownerPosition.asLong());
				LevelChunk chunk = ChunkUtil.chunkIfLoaded(level,part.ownerPosition);
				PWRGeometryIndex geometry = level.cytavo$pwrGeometry();
				if (chunk == null || !geometry.readable(chunk.getPos()) ||
						!chunk.getFullStatus().isOrAfter(FullChunkStatus.FULL)) unreadable = true;
			}
		}
		// The trigger is always included, so its geometry and status are updated even when the
		// scan did not reach it.
		if (!parts.contains(trigger)) parts.add(trigger);
		for (PWRComponentBlockEntity part : parts)
			level.cytavo$pwrGeometry().replace(part,PWRGeometryIndex.Role.ASSEMBLY,reads);
		if (unreadable) {
			refuse(parts,topology,PWRComponentBlockEntity.Status.UNREADABLE);
			return;
		}
		if (candidates.isEmpty()) {
			refuse(parts,topology,PWRComponentBlockEntity.Status.NO_OWNER);
			return;
		}
		// Pristine payloads are dropped only if some payload is not pristine; if all are pristine,
		// they stay and are merged.
		boolean substantive = payloads.stream().anyMatch(owned -> !owned.payload.pristine());
		if (substantive) payloads.removeIf(owned -> owned.payload.pristine());
		candidates.sort(Comparator.comparing(PWRComponentBlockEntity::getBlockPos));
		payloads.sort(Comparator.comparing(owned -> owned.carrier.getBlockPos()));
		// The owner is the lowest-positioned candidate that carries a payload, or else the lowest
		// candidate. For example, candidates at A<B where only B carries a payload make B the
		// owner.
		PWRComponentBlockEntity owner = candidates.getFirst();
		for (Owned owned : payloads)
			if (candidates.contains(owned.carrier)) {
				owner = owned.carrier;
				break;
			}
		PWRStorage payload;
		// The base is the lowest-positioned payload, copied to the owner unless it is the only
		// payload and already the owner's. The rest merge into it in position order, and any
		// failed merge refuses as INCOMPATIBLE.
		if (payloads.isEmpty()) payload = PWRStorage.freshFor(owner);
		else if (payloads.size() == 1 && payloads.getFirst().carrier == owner) payload = payloads.getFirst().payload;
		else payload = payloads.getFirst().payload.copyTo(owner);
		for (int i = 1; i < payloads.size(); i++)
			if (!payload.mergeFrom(payloads.get(i).payload)) {
				refuse(parts,topology,PWRComponentBlockEntity.Status.INCOMPATIBLE);
				return;
			}
		if (!payload.coolant.applyGeometry(topology.channels().size(),topology.conductors(),topology.fuels().size(),topology.toughness())) {
			refuse(parts,topology,PWRComponentBlockEntity.Status.CAPACITY);
			return;
		}
		// The owner is published with the payload before it is activated. The others then point at
		// the owner with no storage, and all ports are refreshed last.
		owner.publish(owner.getBlockPos(),payload,PWRComponentBlockEntity.Status.FORMED,topology);
		payload.activate();
		for (PWRComponentBlockEntity part : parts)
			if (part != owner) part.publish(owner.getBlockPos(),null,PWRComponentBlockEntity.Status.FORMED,topology);
		for (PWRComponentBlockEntity part : parts) part.portsChanged();
	}

	static void retire(PWRComponentBlockEntity removed) {
		List<PWRStorage> payloads = removed.payloads();
		if (payloads.isEmpty()) return;
		ServerLevel level = (ServerLevel)removed.getLevel();
		LongOpenHashSet members = new LongOpenHashSet();
		if (removed.topology != null) members.addAll(removed.topology.members());
		else for (var direction : Direction.VALUES)
			members.addAll(PWRTopology.scan(new PWRTopologyView(level),removed.getBlockPos().relative(direction)).members());
		PWRComponentBlockEntity successor = null;
		for (long raw : members) {
			PWRComponentBlockEntity candidate = PWRComponentBlockEntity.loaded(level,BlockPos.of(raw));
			if (candidate == null || candidate == removed) continue;
			if (successor == null || candidate.getBlockPos().compareTo(successor.getBlockPos()) < 0)
				successor = candidate;
		}
		if (successor != null) {
			List<PWRStorage> moved = new ArrayList<>();
			for (PWRStorage payload : payloads) moved.add(payload.copyTo(successor));
			removed.clearPayloads();
			// A successor holding only pristine payloads, or none, has them cleared so the moved
			// payloads replace them; otherwise the moved ones are added beside its own.
			if (successor.payloads().stream().allMatch(PWRStorage::pristine))
				successor.clearPayloads();
			for (PWRStorage payload : moved) successor.retain(payload);
		} else {
			removed.clearPayloads();
			for (PWRStorage payload : payloads)
				for (int i = 0; i < payload.getContainerSize(); i++) {
					var stack = payload.removeItemNoUpdate(i);
					if (!stack.isEmpty())
						Containers.dropItemStack(level,removed.getBlockPos().getX(),removed.getBlockPos().getY(),removed.getBlockPos().getZ(),stack);
				}
		}
	}

	private static void refuse(List<PWRComponentBlockEntity> parts,PWRTopology.Result topology,PWRComponentBlockEntity.Status status) {
		// A refusal republishes each part with its current owner position and storage, changing
		// only the status.
		for (PWRComponentBlockEntity part : parts)
			part.publish(part.ownerPosition,part.storage,status,topology);
	}
}
