/*
 * Each operation returns a new frame; rotations turn two axes about the third, and translate moves
 * along the frame's own axes.
 */
package com.cytavo.blockentity.machine.dfc;

import net.minecraft.world.phys.Vec3;

/**
 * Immutable DFC frame: a position with right, up and front axes.
 */
public record DfcFrame(
	double x, double y, double z,
	double rx, double ry, double rz,
	double ux, double uy, double uz,
	double fx, double fy, double fz
) {
	/**
	 * Default orientation: right +X, up +Y, front -Z.
	 */
	public DfcFrame(Vec3 position) {
		this(
			position.x,position.y,position.z,
			1,0,0,
			0,1,0,
			0,0,-1
		);
	}

	/**
	 * Applies yaw about up, then pitch about right; e.g. looking toward -X gives yaw 90 and front
	 * (-1,0,0).
	 */
	public static DfcFrame looking(Vec3 from,Vec3 to) {
		Vec3 delta = to.subtract(from);
		double yaw = Math.atan2(-delta.x,-delta.z);
		double pitch = Math.atan2(delta.y,Math.hypot(delta.x,delta.z));
		return new DfcFrame(from).rotateY(Math.toDegrees(yaw)).rotateX(Math.toDegrees(pitch));
	}

	public Vec3 position() { return new Vec3(x,y,z); }
	public Vec3 front() { return new Vec3(fx,fy,fz); }
	public Vec3 right() { return new Vec3(rx,ry,rz); }
	public Vec3 up() { return new Vec3(ux,uy,uz); }

	/**
	 * Offsets are local: x along right, y along up, and positive z moves away from front.
	 */
	public DfcFrame translate(double x,double y,double z) {
		return new DfcFrame(
			this.x+fx*-z+rx*x+ux*y,
			this.y+fy*-z+ry*x+uy*y,
			this.z+fz*-z+rz*x+uz*y,
			rx,ry,rz,ux,uy,uz,fx,fy,fz
		);
	}

	/**
	 * Turns up and front about right; at 90 degrees front becomes the old up.
	 */
	public DfcFrame rotateX(double degrees) {
		double radians = Math.toRadians(degrees);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		return new DfcFrame(
			x,y,z,rx,ry,rz,
			ux*cos-fx*sin,uy*cos-fy*sin,uz*cos-fz*sin,
			fx*cos+ux*sin,fy*cos+uy*sin,fz*cos+uz*sin
		);
	}

	/**
	 * Turns right and front about up; at 90 degrees right becomes the old front.
	 */
	public DfcFrame rotateY(double degrees) {
		double radians = Math.toRadians(degrees);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		return new DfcFrame(
			x,y,z,
			rx*cos+fx*sin,ry*cos+fy*sin,rz*cos+fz*sin,
			ux,uy,uz,
			fx*cos-rx*sin,fy*cos-ry*sin,fz*cos-rz*sin
		);
	}

	/**
	 * Turns right and up about front; at 90 degrees right becomes the old up.
	 */
	public DfcFrame rotateZ(double degrees) {
		double radians = Math.toRadians(degrees);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		return new DfcFrame(
			x,y,z,
			rx*cos+ux*sin,ry*cos+uy*sin,rz*cos+uz*sin,
			ux*cos-rx*sin,uy*cos-ry*sin,uz*cos-rz*sin,
			fx,fy,fz
		);
	}
}
