/*
 * Finds the parts of a panel's top face that Nixie displays leave uncovered. It starts from the
 * rectangle inside the four offsets, maps each display footprint from instrument space into casing
 * space, and subtracts it from every remaining rectangle. The result is a list of non-overlapping,
 * axis-aligned rectangles.
 */
package com.cytavo.control;

import com.cytavo.control.controls.NixieDisplay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4d;
import org.joml.Vector3d;

public final class PanelCasingOpenings {
	public record Rect(double x0,double z0,double x1,double z1) {
		public double area() { return (x1-x0)*(z1-z0); }
	}

	private PanelCasingOpenings() {}

	public static List<Rect> top(ControlPanel panel,BlockState state) {
		List<Rect> remaining = List.of(new Rect(panel.aOffset(),panel.bOffset(),1-panel.cOffset(),1-panel.dOffset()));
		// Maps instrument space through world space back into casing space.
		Matrix4d frame = PanelGeometry.casing(state).invert().mul(PanelGeometry.instruments(panel,state));
		for (var control : panel.controls) {
			if (!(control instanceof NixieDisplay display) || display.length() <= 0) continue;
			// Footprint of the Nixie face in instrument space, mapped into casing space
			float[] faceSize = display.getSize();
			// Example: face size {3,1}, length 4, position (2,5) gives half0 1 and half1 0, so x
			// runs from 2.5 to 6.5 and z from 4.25 to 5.75; the depth is always 1.5.
			double half0 = (faceSize[0] - 1.0f) / 2.0;
			double half1 = (faceSize[1] - 1.0f) / 2.0;
			double minX = display.posX() + half0 - 0.5;
			double maxX = minX + display.length();
			double minZ = display.posY() + half1 - 0.75;
			double maxZ = minZ + 1.5;
			var first = frame.transformPosition(new Vector3d(minX,0,minZ));
			var second = frame.transformPosition(new Vector3d(maxX,0,minZ));
			var third = frame.transformPosition(new Vector3d(maxX,0,maxZ));
			// The first two corners share a z edge, so after mapping they must share x or z; if
			// both differ, the casing is not rotated in quarter turns.
			if (Math.abs(first.x-second.x) > 1e-10 && Math.abs(first.z-second.z) > 1e-10)
				throw new IllegalStateException("Nixie footprint is not aligned with its casing");
			var opening = new Rect(Math.min(first.x,third.x),Math.min(first.z,third.z),Math.max(first.x,third.x),Math.max(first.z,third.z));
			List<Rect> next = new ArrayList<>();
			for (var rectangle : remaining)
				subtract(rectangle,opening,next);
			remaining = next;
		}
		return remaining;
	}
	private static void subtract(Rect rectangle,Rect opening,List<Rect> output) {
		double minX = Math.max(rectangle.x0,opening.x0);
		double maxX = Math.min(rectangle.x1,opening.x1);
		double minZ = Math.max(rectangle.z0,opening.z0);
		double maxZ = Math.min(rectangle.z1,opening.z1);
		// No overlap, including rectangles that only touch at an edge, keeps the rectangle whole.
		if (minX >= maxX || minZ >= maxZ) {
			output.add(rectangle);
			return;
		}
		// Left and right strips span the full height, while bottom and top strips are limited to
		// the overlap's x range; for example (0,0,1,1) minus (0.25,0.25,0.5,0.5) gives four
		// disjoint pieces.
		if (rectangle.x0 < minX) output.add(new Rect(rectangle.x0,rectangle.z0,minX,rectangle.z1));
		if (maxX < rectangle.x1) output.add(new Rect(maxX,rectangle.z0,rectangle.x1,rectangle.z1));
		if (rectangle.z0 < minZ) output.add(new Rect(minX,rectangle.z0,maxX,minZ));
		if (maxZ < rectangle.z1) output.add(new Rect(minX,maxZ,maxX,rectangle.z1));
	}
}
