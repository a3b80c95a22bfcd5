/*
 * Client-side cable that, for each side its block state opens, looks along that direction for the
 * nearest non-straight cable or receiver and exposes the result as an immutable Frame through
 * frame(). Each Link watches its peer's position via the level's transition watch and clears
 * itself when the peer goes. Straight cables are passed over during discovery and link nothing
 * themselves. The changed flag batches edits so publishFrame rebuilds the frame only when
 * something moved. frame is volatile so readers on other threads see a whole snapshot.
 */
package com.cytavo.blockentity.network;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.TransitionWatch;
import com.hbm.interfaces.injected.TransitionHost;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.network.SPKCableBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/** Client-only retained beam links maintained by transition watches between linked endpoints. */
public final class SPKCableBlockEntity extends BlockEntity implements BlockEntityTicks {
	/**
	 * terminal is true when the target is a receiver rather than another cable.
	 */
	public record Beam(Direction direction,BlockPos target,boolean terminal) {}
	public record Frame(List<Beam> beams,AABB bounds) {}

	/**
	 * Indexed by Direction ordinal. Every slot is filled in the constructor and never set to null.
	 */
	private final Link[] links = new Link[6];
	/**
	 * Last seen connection mask. A change drops every link so they are rediscovered under the new
	 * shape.
	 */
	private int previousMask = -1;
	private volatile Frame frame;
	/**
	 * Set whenever a link or the mask changes, and cleared only by publishFrame.
	 */
	private boolean changed;

	public SPKCableBlockEntity(BlockPos pos,BlockState state) {
		super(CursedBlockEntities.SPK_CABLE.get(),pos,state);
		this.frame = new Frame(List.of(),new AABB(pos));
		for (Direction direction : Direction.VALUES) this.links[direction.ordinal()] = new Link(direction);
	}

	public Frame frame() { return this.frame; }

	/**
	 * While disabled, all links are dropped and one final empty frame is published.
	 */
	public void tickClient() {
		if (!DfcRuntimeData.enabled()) {
			for (Link link : this.links) link.clear();
			if (this.changed) this.publishFrame();
			return;
		}
		int mask = SPKCableBlock.mask(this.getBlockState());
		if (mask != this.previousMask) {
			this.previousMask = mask;
			this.changed = true;
			for (Link link : this.links) link.clear();
		}
		if (!SPKCableBlock.straight(mask)) for (Link link : this.links) {
			// Example: NORTH has ordinal 2, so its side is open when bit 1 << 2 = 4 is set.
			if ((mask & 1 << link.direction.ordinal()) == 0) {link.clear();continue;}
			// A cable peer whose opposite link no longer points back here is dropped and
			// rediscovered below.
			if (link.peer instanceof SPKCableBlockEntity other
					&& other.links[link.direction.getOpposite().ordinal()].peer != this) link.clear();
			if (link.peer == null) this.discover(link);
		}
		if (this.changed) this.publishFrame();
	}

	/**
	 * Walks outward one block at a time, skipping straight cables. It stops at the first other
	 * block entity, or at a position with none or with an unloaded chunk, in which case no link is
	 * made.
	 */
	private void discover(Link link) {
		BlockPos.MutableBlockPos cursor = this.worldPosition.mutable();
		while (true) {
			cursor.move(link.direction);
			BlockEntity peer = ChunkUtil.blockEntityIfLoaded(this.level,cursor);
			if (peer instanceof SPKCableBlockEntity cable) {
				int mask = SPKCableBlock.mask(cable.getBlockState());
				if (SPKCableBlock.straight(mask)) continue;
				// A cable that is not open toward us ends the search without a link.
				if ((mask & 1 << link.direction.getOpposite().ordinal()) == 0) return;
				link.set(cable,false);
				Link reverse = cable.links[link.direction.getOpposite().ordinal()];
				// Exactly one link of each cable pair emits, so each cable pair draws one
				// beam.
				if (reverse.peer != this) reverse.set(this,false);
				// If the reverse link was just set, its emit is false, so this side emits. If it
				// already pointed here, its existing choice is kept.
				link.emit = !reverse.emit;
				return;
			}
			if (peer != null) {
				BlockState state = peer.getBlockState();
				SPKReceiver receiver = SPKContracts.RECEIVER.at(this.level,cursor,state,link.direction.getOpposite());
				// A receiver link is terminal and always emits, since the receiver has no link of
				// its own.
				if (receiver != null) {link.set(peer,true);link.emit = true;}
			}
			return;
		}
	}

	@Override
	public void setRemoved() {
		// Clearing first unregisters every watch before the block entity is gone.
		for (Link link : this.links) link.clear();
		super.setRemoved();
	}

	/**
	 * Bounds start at this block and grow to cover each emitting peer, then are inflated by one
	 * pixel on every side. Only emitting links become beams.
	 */
	private void publishFrame() {
		List<Beam> beams = new ArrayList<>();
		AABB bounds = new AABB(this.worldPosition);
		for (Link link : this.links) if (link.peer != null && link.emit) {
			BlockPos pos = link.peer.getBlockPos();
			beams.add(new Beam(link.direction,pos,link.terminal));
			bounds = bounds.minmax(new AABB(pos));
		}
		this.frame = new Frame(List.copyOf(beams),bounds.inflate(1.0 / 16.0));
		this.changed = false;
	}

	/**
	 * Inner class so it can set the outer changed flag and reach the level.
	 */
	private final class Link implements TransitionWatch.Watcher {
		final Direction direction;
		@Nullable BlockEntity peer;
		boolean emit;
		boolean terminal;
		Link(Direction direction) { this.direction = direction; }

		/**
		 * Does nothing with no peer, so changed is not raised needlessly. Otherwise it unwatches
		 * the old peer's position.
		 */
		void clear() {
			BlockEntity current = this.peer;
			if (current == null) return;
			this.peer = null;
			this.emit = false;
			this.terminal = false;
			changed = true;
			this.transitions().unwatch(current.getBlockPos().asLong(),this);
		}

		/**
		 * An unchanged peer and role keeps emit as it is. A new peer clears the old one and
		 * watches the new position. Any change resets emit to false, so callers set emit
		 * afterwards.
		 */
		void set(BlockEntity next,boolean receiver) {
			if (this.peer == next && this.terminal == receiver) return;
			if (this.peer != next) {this.clear();this.transitions().watch(next.getBlockPos().asLong(),this);}
			this.peer = next;
			this.terminal = receiver;
			this.emit = false;
			changed = true;
		}

		/**
		 * The peer was removed or unloaded. The link empties, and the next tick may rediscover it.
		 */
		@Override
		public void gone(BlockEntity source,boolean unload) { this.clear(); }

		private TransitionWatch transitions() { return ((TransitionHost)level).hbm$transitions(); }
	}
}
