/*
 * Keeps one level's registry of control endpoints by position, a two-way subscription index, and
 * two counters that every delivery shares: the current nesting depth and the counted deliveries
 * since the last level tick. get attaches the system to the level on first use, and tick resets
 * the counter before sending "tick". The broadcast methods resolve positions to active endpoints
 * that take the event, then all pass through deliver. Depth only rises above one when a receiver
 * sends further events from inside its receiveEvent.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValueFloat;
import com.cytavo.extprop.CursedLevelState;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Control endpoints of one server level: who is loaded where, who listens to whom, and the
 * delivery of events between them. Events are delivered at once; a delivery that nests deeper
 * than the event depth limit, or one past the per-tick delivery budget, is refused to its
 * sender.
 */
public final class ControlEventSystem {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Insertion order is kept, so tick visits endpoints in the order they were added; keys are
	 * immutable copies of the positions.
	 */
	private final Map<BlockPos,ControlProvider> controllables = new LinkedHashMap<>();
	/**
	 * Source position to the positions subscribed to it, and the reverse, so a removed subscriber
	 * drops all its subscriptions.
	 */
	private final Map<BlockPos,Set<BlockPos>> subscribers = new HashMap<>();
	/**
	 * Subscriber position to the sources it listens to; it is kept in step with subscribers, and a
	 * set that becomes empty is removed from either map.
	 */
	private final Map<BlockPos,Set<BlockPos>> subscriptions = new HashMap<>();
	/**
	 * Number of deliveries currently on the call stack.
	 */
	private int depth;
	/**
	 * Counted deliveries since the last tickLevel; it is only reset there.
	 */
	private int deliveries;

	/**
	 * The system stored on the level, created on first use. Only server levels carry one.
	 */
	public static ControlEventSystem get(Level level) {
		// Any level that does not carry the extension state is refused, so callers never get a
		// system detached from a level.
		if (!(level instanceof CursedLevelState state))
			throw new IllegalStateException("Control events exist only on server levels");
		ControlEventSystem system = state.cytavo$controlEvents();
		if (system == null) {
			system = new ControlEventSystem();
			state.cytavo$controlEvents(system);
		}
		return system;
	}

	/**
	 * Run at the start of each level tick: resets the delivery budget and sends "tick" to every
	 * active endpoint that takes it.
	 */
	public static void tick(ServerLevel level) {
		get(level).tickLevel(level);
	}

	private void tickLevel(ServerLevel level) {
		// Reset first, so endpoint sends made while handling this tick draw on the fresh budget;
		// the tick deliveries themselves are uncounted.
		deliveries = 0;
		ControlEvent tick = ControlEvent.newEvent("tick").set(ControlEvents.TIME,new DataValueFloat(level.getGameTime()));
		// Iterates a copy because receivers may add or remove endpoints during delivery.
		for (ControlProvider provider : List.copyOf(controllables.values())) {
			// Skips a provider that an earlier delivery in this loop removed, replaced at its
			// position, or deactivated.
			if (controllables.get(provider.getControlPos()) != provider || !provider.controlEndpointActive()) continue;
			if (!provider.getInEvents().contains("tick")) continue;
			try {
				// The sender is the provider's own position, which lets ControlPanel tell the
				// level tick apart from a broadcast "tick".
				deliver(provider.getControlPos(),tick,provider,false);
			} catch (EndpointRefusalException refused) {
				// A refusal is logged and the loop goes on, so one endpoint cannot stop the others
				// ticking.
				LOGGER.debug("Tick refused at {}: {} {}",provider.getControlPos(),refused.code().id(),refused.detail());
			}
		}
	}

	public void addControllable(ControlProvider provider) {
		// A later provider at the same position replaces the earlier one; subscriptions are keyed
		// by position and carry over.
		controllables.put(provider.getControlPos().immutable(),provider);
	}

	/**
	 * Only the provider registered at its position is removed, together with what it subscribed
	 * to; a newer provider at the same position stays.
	 */
	public void removeControllable(ControlProvider provider) {
		BlockPos position = provider.getControlPos();
		// A stale provider, already replaced at its position, leaves the map and the subscriptions
		// untouched.
		if (position == null || controllables.get(position) != provider) return;
		controllables.remove(position);
		// The reverse index gives every source this position listened to, so each one's subscriber
		// set is cleaned without a full scan.
		Set<BlockPos> targets = subscriptions.remove(position);
		if (targets == null) return;
		for (BlockPos target : targets) {
			Set<BlockPos> listening = subscribers.get(target);
			if (listening == null) continue;
			listening.remove(position);
			if (listening.isEmpty()) subscribers.remove(target);
		}
	}

	/**
	 * The active endpoint at a position, or null when none is loaded there.
	 */
	public @Nullable ControlProvider getControllable(BlockPos position) {
		ControlProvider provider = controllables.get(position);
		// An inactive provider is treated exactly like an absent one by every lookup.
		return provider != null && provider.controlEndpointActive() ? provider : null;
	}

	public void subscribeTo(ControlProvider subscriber,BlockPos target) {
		// The target needs no endpoint yet; sets ignore a repeated subscription.
		BlockPos own = subscriber.getControlPos().immutable();
		BlockPos source = target.immutable();
		subscribers.computeIfAbsent(source,key -> new LinkedHashSet<>()).add(own);
		subscriptions.computeIfAbsent(own,key -> new LinkedHashSet<>()).add(source);
	}

	public void unsubscribeFrom(ControlProvider subscriber,BlockPos target) {
		BlockPos own = subscriber.getControlPos();
		Set<BlockPos> listening = subscribers.get(target);
		if (listening != null) {
			listening.remove(own);
			if (listening.isEmpty()) subscribers.remove(target);
		}
		Set<BlockPos> targets = subscriptions.get(own);
		if (targets != null) {
			targets.remove(target);
			if (targets.isEmpty()) subscriptions.remove(own);
		}
	}

	/**
	 * Sends an event to each target that is loaded, active and takes that event. Targets without
	 * an endpoint are skipped; a target's refusal reaches the sender.
	 */
	public void broadcastEvent(BlockPos from,ControlEvent event,Collection<BlockPos> targets) {
		// Iterates a copy of the targets; a refusal thrown by one target ends the loop, and later
		// targets get nothing.
		for (BlockPos target : List.copyOf(targets)) broadcastEvent(from,event,target);
	}

	public void broadcastEvent(BlockPos from,ControlEvent event,BlockPos target) {
		ControlProvider provider = getControllable(target);
		// Targets that do not list the event name are skipped silently.
		if (provider == null || !provider.getInEvents().contains(event.name)) return;
		deliver(from,event,provider,true);
	}

	/**
	 * Sends a source's event to everything subscribed to its position. Machines send these from
	 * their own ticks, so a refusal is dropped here rather than thrown into the machine.
	 */
	public void broadcastToSubscribed(ControlProvider source,ControlEvent event) {
		BlockPos from = source.getControlPos();
		Set<BlockPos> listening = subscribers.get(from);
		if (listening == null) return;
		// Receivers are resolved before any delivery, so subscription changes made by a receiver
		// do not alter the set while it is iterated; the source itself is excluded, so
		// self-subscription never echoes.
		List<ControlProvider> receivers = new ArrayList<>();
		for (BlockPos position : listening) {
			ControlProvider provider = getControllable(position);
			if (provider != null && provider != source) receivers.add(provider);
		}
		for (ControlProvider receiver : receivers) {
			try {
				deliver(from,event,receiver,true);
			} catch (EndpointRefusalException refused) {
				LOGGER.debug("Event {} from {} refused at {}: {} {}",event.name,from,receiver.getControlPos(),refused.code().id(),refused.detail());
			}
		}
	}

	/**
	 * Endpoint-to-endpoint deliveries count against the per-tick budget; the level's own ticks do
	 * not.
	 */
	private void deliver(BlockPos from,ControlEvent event,ControlProvider target,boolean counted) {
		// Both checks come before any counter changes, so a refused delivery uses no budget and
		// adds no depth.
		if (depth >= PanelLimits.MAX_EVENT_DEPTH)
			throw new EndpointRefusalException(ControlProblem.EVENT_DEPTH,Integer.toString(PanelLimits.MAX_EVENT_DEPTH));
		if (counted && deliveries >= PanelLimits.MAX_EVENT_DELIVERIES)
			throw new EndpointRefusalException(ControlProblem.EVENT_BUDGET,Integer.toString(PanelLimits.MAX_EVENT_DELIVERIES));
		// Counted before delivery, so a receiver that throws still uses one unit of the budget.
		if (counted) deliveries++;
		depth++;
		try {
			// Each receiver gets its own copy, so one receiver's changes never reach another.
			target.receiveEvent(from.immutable(),event.copy());
		} finally {
			// In finally so depth stays balanced when receiveEvent throws.
			depth--;
		}
	}
}
