/*
 * Holds an immutable list of mesh draws and text labels, each with its own pose. Builder methods
 * copy every incoming pose and build() copies both lists, so later changes to the caller's
 * matrices or to the builder do not reach a built frame. bounds() gives a box around the draws
 * only; labels are not measured.
 */
package com.cytavo.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Captured, render-thread-snapshot model draws.
 */
public record ElevatorFrame(List<ElevatorFrame.Draw> draws,List<ElevatorFrame.Label> labels) {
	public record Draw(ElevatorMeshes.Key key,Matrix4fc pose,int color) {
	}

	public record Label(Component text,Matrix4fc pose) {
	}

	public AABB bounds() {
		// With no draws a unit block box is returned, so a culling box is never built from
		// infinite extremes.
		if (draws.isEmpty()) return new AABB(0,0,0,1,1,1);
		double x0 = Double.POSITIVE_INFINITY,y0 = x0,z0 = x0;
		double x1 = Double.NEGATIVE_INFINITY,y1 = x1,z1 = x1;
		Vector3f point = new Vector3f();
		for (Draw draw : draws) {
			// The group bounds are read as min x, y, z at indices 0–2 and max x, y, z at indices
			// 3–5.
			float[] bounds = ElevatorMeshes.group(draw.key()).bounds();
			// Each bit of corner selects min or max on one axis: bit 0 for x, bit 1 for y and bit
			// 2 for z. For example, corner 5 (binary 101) is (maxX, minY, maxZ). Transforming all
			// 8 corners keeps the box correct under rotation.
			for (int corner = 0; corner < 8; corner++) {
				draw.pose().transformPosition(point.set(
					bounds[(corner & 1) == 0 ? 0 : 3],
					bounds[(corner & 2) == 0 ? 1 : 4],
					bounds[(corner & 4) == 0 ? 2 : 5]
				));
				x0 = Math.min(x0,point.x); y0 = Math.min(y0,point.y); z0 = Math.min(z0,point.z);
				x1 = Math.max(x1,point.x); y1 = Math.max(y1,point.y); z1 = Math.max(z1,point.z);
			}
		}
		return new AABB(x0,y0,z0,x1,y1,z1);
	}

	public static final class Builder {
		private final List<Draw> draws = new ArrayList<>();
		private final List<Label> labels = new ArrayList<>();

		public void part(String source,String part,Identifier texture,Matrix4fc pose) {
			this.part(source,part,texture,pose,false);
		}

		public void part(String source,String part,Identifier texture,Matrix4fc pose,boolean unlit) {
			// The pose is copied and the colour is -1.
			draws.add(new Draw(new ElevatorMeshes.Key(source,part,texture,unlit),new Matrix4f(pose),-1));
		}

		public void quad(Identifier texture,Matrix4fc parent,double x,double y,double z,double width,double height) {
			// The shared "quad" mesh is moved to (x, y, z) in the parent's space, then scaled by
			// width and height in X and Y, with Z left at 1.
			part("quad","",texture,new Matrix4f(parent).translate((float)x,(float)y,(float)z).scale((float)width,(float)height,1));
		}

		public void label(Component text,Matrix4fc pose) {
			labels.add(new Label(text,new Matrix4f(pose)));
		}

		public void draw(Draw draw) {
			draws.add(draw);
		}

		public ElevatorFrame build() {
			return new ElevatorFrame(List.copyOf(draws),List.copyOf(labels));
		}
	}
}
