package com.cytavo.blocks.bomb;

/// Tracks whether a landmine was placed by a player.
public interface CursedLandmineState {
	boolean cytavo$playerPlaced();

	/**
	 * Nothing in this interface clears the mark once set.
	 */
	void cytavo$markPlayerPlaced();
}
