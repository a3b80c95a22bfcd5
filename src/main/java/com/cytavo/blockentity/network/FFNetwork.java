/*
 * Couples FF providers and receivers through pipe networks that each carry one fluid. Receivers
 * call subscribe to stay registered for up to LINK_TICKS ticks. Providers call provide to queue an
 * offer, or to move fluid directly when no matching network is at the target. The graph's tick
 * then settles each queued offer, splitting it among the subscribed tanks by their free room, and
 * clears the queue. Per-network State lives in the network's distributor slot and is combined when
 * networks merge. Connectors are wrapped in Endpoint bindings, so a severed block entity becomes a
 * dead connector that fails every check.
 */
package com.cytavo.blockentity.network;

import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NodeNetwork;
import com.hbm.util.ChunkUtil;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.cytavo.inventory.fluid.TaggedFluidTransfer;
import com.cytavo.inventory.fluid.trait.FT_LFTRCoolant;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** FF endpoint identity, receiver subscriptions, per-tick offers and fluid movement. */
public final class FFNetwork {
	private FFNetwork(){}
	/**
	 * Subscriptions older than this many game ticks are dropped in tick, so a receiver must
	 * resubscribe within 60 ticks to stay linked.
	 */
	private static final long LINK_TICKS = 60;
	/**
	 * Each block entity has one Endpoint, found again through its bindings, so it serves as a
	 * stable identity key in subscribers and offers.
	 */
	private static final class Endpoint implements Binding {
		FFConnector connector;
		Endpoint(FFConnector connector){ this.connector = connector; }
		/**
		 * After sever, canConnectFF returns false, so the next tick drops this endpoint's
		 * subscriptions and skips its offers.
		 */
		@Override public void sever(){ this.connector = DEAD; }
		@Override public void rearm(BlockEntity block){ this.connector = (FFConnector)block; }
	}
	/**
	 * Answers every query with false or null and stands in for a severed connector.
	 */
	private static final class Dead implements FFReceiver,FFProvider {
		@Override public boolean canConnectFF(@Nullable Direction side){ return false; }
		@Override public @Nullable TaggedFluidTank receiving(TaggedFluidStack offered){ return null; }
		@Override public @Nullable TaggedFluidTank sending(Fluid fluid){ return null; }
	}
	private static final Dead DEAD = new Dead();
	private record Subscription(Endpoint endpoint,BlockPos conductor,Direction side,Fluid fluid,long tick){}
	private record Offer(Endpoint endpoint,BlockPos conductor,Direction side,TaggedFluidTank tank){} // tank is the exact source tank offered
	/**
	 * settling rejects provide or tick for this network while its offers are being settled.
	 */
	private static final class State {
		final IdentityHashMap<Endpoint,Subscription> subscribers = new IdentityHashMap<>();
		final List<Offer> offers = new ArrayList<>();
		boolean settling;
	}
	private static State state(NodeNetwork<Fluid> net){
		// Reuses an existing State, or creates one on first use and stores it in the network's
		// distributor slot.
		if(net.distributor instanceof State existing) return existing;
		State fresh = new State();
		net.distributor = fresh;
		return fresh;
	}
	public static void merge(NodeNetwork<Fluid> keep,NodeNetwork<Fluid> drain){
		if(drain.distributor instanceof State absorbed){
			State into = state(keep);
			// For an endpoint subscribed in both networks, the later tick wins; for example, ticks
			// 100 and 120 keep 120.
			absorbed.subscribers.forEach((endpoint,subscription)->into.subscribers.merge(endpoint,subscription,(a,b)->a.tick > b.tick ? a : b));
			into.offers.addAll(absorbed.offers);
		}
	}

	public static void subscribe(ServerLevel level,FFReceiver receiver,BlockPos target,Direction towardTarget,Fluid fluid){
		if(!receiver.canConnectFF(towardTarget)) return;
		LevelNodeGraph<Fluid> graph = FFGraph.TYPE.loaded(level);
		// The target node must carry the same fluid and be open on the side facing the receiver,
		// or nothing is recorded.
		if(graph == null || graph.dataAt(target.asLong()) != fluid || !graph.isOpenAt(target.asLong(),towardTarget.getOpposite())) return;
		NodeNetwork<Fluid> network = graph.networkAt(target.asLong());
		if(network == null) return;
		Endpoint endpoint = endpoint(receiver);
		// put replaces any earlier subscription for this endpoint, which refreshes its tick to the
		// current game time.
		state(network).subscribers.put(endpoint,new Subscription(endpoint,target.immutable(),towardTarget,fluid,level.getGameTime()));
	}
	private static Endpoint endpoint(FFConnector connector){
		ForeignBridges bridges = ForeignBridges.of((BlockEntity)connector);
		ArrayList<Binding> bound = bridges.bindings();
		// bindings may be null when nothing is bound yet, in which case a new Endpoint is created
		// and bound.
		if(bound != null) for(Binding binding:bound) if(binding instanceof Endpoint endpoint) return endpoint;
		Endpoint created = new Endpoint(connector);
		bridges.bind(created);
		return created;
	}

	/**
	 * Offers the tank to the FF network at target, or moves fluid straight into a receiver there.
	 * Returns the amount moved right away; offers are settled later by the network's tick.
	 */
	public static int provide(ServerLevel level,FFProvider provider,TaggedFluidTank sending,BlockPos target,Direction towardTarget){
		if(sending.contents().isEmpty() || !provider.canConnectFF(towardTarget)) return 0;
		net.minecraft.world.level.block.state.BlockState targetState = ChunkUtil.blockStateIfLoaded(level,target);
		if(targetState == null) return 0; // target not loaded
		Direction incoming = towardTarget.getOpposite();
		LevelNodeGraph<Fluid> graph = FFGraph.TYPE.loaded(level);
		NodeNetwork<Fluid> network = graph == null ? null : graph.networkAt(target.asLong());
		// No matching open network at target: hand the fluid directly to a receiver there.
		if(network == null || graph.dataAt(target.asLong()) != sending.contents().fluid() || !graph.isOpenAt(target.asLong(),incoming)){
			FFReceiver receiving = FFContracts.RECEIVER.at(level,target,targetState,incoming);
			// On the direct path a provider never feeds itself.
			if(receiving == null || receiving == provider) return 0;
			TaggedFluidTank tank = receiving.receiving(sending.contents());
			// The whole stack is offered; move clamps it to the source amount and the tank's free
			// room.
			return tank == null ? 0 : move(sending,tank,sending.contents().amount());
		}
		// Offers are cleared after every settlement, so a provider has to offer again each tick.
		State state = state(network);
		// Offers added during settlement would be cleared without being settled, so that case is
		// rejected.
		if(state.settling) throw new IllegalStateException("Reentrant FF network settlement");
		Endpoint endpoint = endpoint(provider);
		boolean present = false;
		// A given provider and tank pair is queued only once per settlement, however often provide
		// is called.
		for(Offer offer : state.offers)
			if(offer.endpoint == endpoint && offer.tank == sending) { present = true; break; }
		if(!present)
			state.offers.add(new Offer(endpoint,target.immutable(),towardTarget,sending));
		return 0; // moved later, during the network's tick
	}

	static void tick(ServerLevel level,LevelNodeGraph<Fluid> graph){
		for(NodeNetwork<Fluid> network : graph.networks()){
			if(!(network.distributor instanceof State state)) continue;
			if(state.settling) throw new IllegalStateException("Reentrant FF network settlement");
			state.settling = true;
			try {
				// Drops subscriptions that have expired, whose conductor now lies in another
				// network or carries another fluid, or whose endpoint refuses its side (severed
				// ones included).
				state.subscribers.values().removeIf(entry->level.getGameTime() - entry.tick > LINK_TICKS || graph.networkAt(entry.conductor.asLong()) != network || graph.dataAt(entry.conductor.asLong()) != entry.fluid || !entry.endpoint.connector.canConnectFF(entry.side));
				for(Offer offer : state.offers){
					// Skips offers whose conductor moved to another network, whose provider
					// refuses its side, or whose tank emptied earlier in this settlement.
					if(graph.networkAt(offer.conductor.asLong()) != network || !offer.endpoint.connector.canConnectFF(offer.side) || offer.tank.contents().isEmpty()) continue;
					TaggedFluidStack source = offer.tank.contents();
					List<TaggedFluidTank> receiving = new ArrayList<>();
					IdentityHashMap<TaggedFluidTank,Boolean> seen = new IdentityHashMap<>();
					long totalDemand = 0;
					for(Subscription subscription : state.subscribers.values()){
						// A provider is never counted as its own receiver.
						if(subscription.endpoint == offer.endpoint) continue;
						TaggedFluidTank target = ((FFReceiver)subscription.endpoint.connector).receiving(source);
						// The seen map keeps a tank that is shared by several subscribers from
						// being counted twice.
						if(target == null || target == offer.tank || seen.put(target,Boolean.TRUE) != null || !compatible(source,target)) continue;
						int room = target.capacity() - target.contents().amount();
						if(room <= 0) continue; // full tanks take no share
						receiving.add(target);
						// totalDemand is a long, so summing the room of many tanks cannot overflow
						// an int.
						totalDemand += room;
					}
					// Split the offered amount in proportion to each tank's free room.
					int totalAmount = source.amount();
					for(TaggedFluidTank target : receiving){
						int room = target.capacity() - target.contents().amount();
						float ratio = (float)room/ (float)totalDemand;
						// Example: 100 offered to rooms of 30 and 70 gives ratios 0.3 and 0.7, so
						// 30 and 70 move; 10 offered to rooms of 50 and 50 gives ceil(5) = 5 each.
						// Each share is capped at that tank's room.
						int amount = Math.min(room,(int)Math.ceil((float)totalAmount*ratio));
						if(amount > 0) move(offer.tank,target,amount);
					}
				}
			} finally {
				// Runs even if settlement throws, so offers never carry over and settling is
				// always reset.
				state.offers.clear();
				state.settling = false;
			}
		}
	}

	/** Different fluid data only mixes for LFTR coolants whose data is compatible. */
	private static boolean compatible(TaggedFluidStack source,TaggedFluidTank target){
		// The target must allow filling and accept this fluid at all.
		if(!target.canFill() || !target.accepts(source.fluid())) return false;
		TaggedFluidStack receiving = target.contents();
		// An empty target, or one with the same fluid and data, always mixes.
		if(receiving.isEmpty() || source.sameFluidAndData(receiving)) return true;
		return NTMFluidProperties.hasTrait(source.fluid(),FT_LFTRCoolant.class) && LftrFluidData.compatible(source,receiving);
	}

	public static int move(TaggedFluidTank source,TaggedFluidTank target,int maximum){
		if(source == target || maximum <= 0 || !compatible(source.contents(),target)) return 0;
		// Example: with maximum 500, a source holding 300 and 200 free in the target, 200 is
		// moved.
		int accepted = Math.min(Math.min(maximum,source.contents().amount()),target.capacity()-target.contents().amount());
		if(accepted <= 0) return 0;
		// Coolant going into a non-empty tank first runs LftrFluidData.exchange and then moves
		// through the exchange-aware path.
		if(NTMFluidProperties.hasTrait(source.contents().fluid(),FT_LFTRCoolant.class) && !target.contents().isEmpty()){
			LftrFluidData.exchange(source,target,1,true);
			return LftrFluidData.moveAfterExchange(source,target,accepted,true);
		}
		return TaggedFluidTransfer.move(source,target,accepted,true);
	}
}
