/*
 * Contract for a block in the control system. It must report its position and level, and it may
 * override defaults for being active, declaring events, exposing query data and receiving events.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ControlProvider {
	BlockPos getControlPos();
	Level getControlWorld();
	default boolean controlEndpointActive() { return true; }
	default List<String> getInEvents() { return List.of(); }
	default List<String> getOutEvents() { return List.of(); }
	default Map<String,DataValue> getQueryData() { return Map.of(); }
	default void receiveEvent(BlockPos from, ControlEvent event) {}
}
