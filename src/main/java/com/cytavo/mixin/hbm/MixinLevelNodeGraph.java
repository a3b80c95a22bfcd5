/*
 * Adds two per-graph fields to HBM's LevelNodeGraph and exposes them through AmatRoundAccess, so
 * code holding a graph can cast it to that interface to read and set them.
 */
package com.cytavo.mixin.hbm;

import com.hbm.uninos.graph.LevelNodeGraph;
import com.cytavo.blockentity.network.AmatRoundAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores the current charged round number and whether that round is active on the graph.
 */
@Mixin(LevelNodeGraph.class)
public abstract class MixinLevelNodeGraph implements AmatRoundAccess {
	/**
	 * Holds 0 until the setter runs, as any Java long field does.
	 */
	@Unique private long cytavo$chargedRound;
	/**
	 * Holds false until the setter runs.
	 */
	@Unique private boolean cytavo$chargedRoundActive;

	/**
	 * Each getter and setter pair shares one name and is told apart by arity.
	 */
	@Override public long cytavo$chargedRound() { return cytavo$chargedRound; }
	@Override public void cytavo$chargedRound(long value) { cytavo$chargedRound = value; }
	@Override public boolean cytavo$chargedRoundActive() { return cytavo$chargedRoundActive; }
	@Override public void cytavo$chargedRoundActive(boolean value) { cytavo$chargedRoundActive = value; }
}
