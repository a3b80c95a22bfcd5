/*
 * Poses the door leaf and handle parts of the reactor door mesh from the door's state. The leaf
 * swings about an offset hinge, and the handle starts from the leaf's pose so it moves with the
 * leaf.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DoorFrame;
import com.hbm.client.render.DoorMotion;
import com.hbm.client.render.DoorState;
import com.hbm.render.loader.HFRWavefrontObject;

import net.minecraft.resources.Identifier;

public final class ReactorDoorRenderer implements DoorMotion {
	public static final ReactorDoorRenderer INSTANCE = new ReactorDoorRenderer();

	private ReactorDoorRenderer() {
	}

	@Override
	public void placeParts(DoorState state, DoorFrame frame) {
		// Both fractions start at 0. A doorState of 1 sets both to 1, and a running animation
		// replaces both with its bus values.
		double handle = 0.0;
		double door = 0.0;
		if (state.doorState == 1) {
			door = 1.0;
			handle = 1.0;
		}
		if (state.animation != null) {
			handle = state.bus("HANDLE", 1);
			door = state.bus("DOOR", 1);
		}

		HFRWavefrontObject mesh = ReactorDoorMeshes.mesh();
		Identifier texture = state.look.getSkin(state.skinIndex);

		DoorFrame.Part frameParent = frame.push()
				.obj(mesh, mesh.partId("Door"))
				.texture(texture);
		// The leaf turns about a hinge at (-0.625, 0, 0.5): translate there, rotate by -140
		// degrees times door, then translate back. For example, door 0.5 gives -70 degrees.
		frameParent.pose
				.rotateY(DoorMotion.radians(90.0))
				.translate(0.0F, 0.0F, -0.5F)
				.translate(-0.625F, 0.0F, 0.5F)
				.rotateY(DoorMotion.radians(-140.0 * door))
				.translate(0.625F, 0.0F, -0.5F);

		DoorFrame.Part handleParent = frame.push()
				.obj(mesh, mesh.partId("Handle"))
				.texture(texture);
		// The handle copies the leaf's finished pose, then turns about a pivot 1.0625 up, reaching
		// -90 degrees when handle is 1.
		handleParent.pose.set(frameParent.pose)
				.translate(0.0F, 1.0625F, 0.0F)
				.rotateZ(DoorMotion.radians(-90.0 * handle))
				.translate(0.0F, -1.0625F, 0.0F);
	}
}
