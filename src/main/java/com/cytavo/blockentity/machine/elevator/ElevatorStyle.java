/*
 * Wall, floor and ceiling panel styles for an elevator cabin, each with a string id and the
 * surface it fits; door() is true only for S6_DOOR and SKYLIFT_DOOR.
 */
package com.cytavo.blockentity.machine.elevator;

public enum ElevatorStyle {
	S6_FLOOR("s6floor",Surface.FLOOR),
	S6_CEILING("s6ceiling",Surface.CEILING),
	S6_DOOR("s6door",Surface.WALL),
	S6_WALL("s6wall",Surface.WALL),
	S6_WINDOW("s6window",Surface.WALL),
	SKYLIFT_DOOR("skyliftdoor",Surface.WALL),
	;

	public enum Surface { FLOOR,CEILING,WALL }

	private final String id;
	private final Surface surface;

	ElevatorStyle(String id,Surface surface) {
		this.id = id;
		this.surface = surface;
	}

	public String id() { return id; }
	public Surface surface() { return surface; }
	public boolean door() { return this == S6_DOOR || this == SKYLIFT_DOOR; }
}
