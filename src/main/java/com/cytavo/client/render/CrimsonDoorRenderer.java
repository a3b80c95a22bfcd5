/*
 * Door motion for crimson doors, with one shared instance per size, chosen by the large flag. Each
 * placement slides the left and right leaves along Z in proportion to the open progress and clips
 * each leaf with a slab at the variant's clip value.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DoorFrame;
import com.hbm.client.render.DoorMotion;
import com.hbm.client.render.DoorState;
import com.hbm.render.loader.HFRWavefrontObject;

/** Slides the two door leaves of the crimson door OBJ. */
public final class CrimsonDoorRenderer implements DoorMotion {
	private static final CrimsonDoorRenderer SMALL = new CrimsonDoorRenderer(CrimsonDoors.SMALL);
	private static final CrimsonDoorRenderer LARGE = new CrimsonDoorRenderer(CrimsonDoors.LARGE);
	private final CrimsonDoors.Crimson door;

	private CrimsonDoorRenderer(CrimsonDoors.Crimson door) { this.door = door; }

	public static CrimsonDoorRenderer of(CrimsonDoors.Crimson door) { return door.large ? LARGE : SMALL; }

	/** Uses the DOOR bus progress while animating, otherwise the open or closed state. */
	@Override
	public void placeParts(DoorState state,DoorFrame frame) {
		// When idle, only doorState 1 counts as open; every other value is treated as closed.
		double progress = state.doorState == 1 ? 1 : 0;
		if (state.animation != null)
			progress = state.bus("DOOR",1);
		HFRWavefrontObject mesh = CrimsonDoorMeshes.mesh(door.large);
		frame.push().obj(mesh,mesh.partId("DoorLeft")).texture(CrimsonDoors.TEXTURE)
		  .slide(0,0,(float)(door.leftTravel*progress)).slab(0,0,1,door.clip);
		frame.push().obj(mesh,mesh.partId("DoorRight")).texture(CrimsonDoors.TEXTURE)
		  .slide(0,0,(float)(door.rightTravel*progress)).slab(0,0,1,door.clip);
	}
}
