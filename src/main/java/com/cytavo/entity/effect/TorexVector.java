/*
 * A mutable three-component vector whose length is computed at float precision. Normalizing
 * returns a new instance.
 */
package com.cytavo.entity.effect;

final class TorexVector {
	double xCoord;
	double yCoord;
	double zCoord;

	private TorexVector(double x, double y, double z) {
		this.xCoord = x;
		this.yCoord = y;
		this.zCoord = z;
	}

	static TorexVector createVectorHelper(double x, double y, double z) {
		return new TorexVector(x, y, z);
	}

	double length() {
		return (float) Math.sqrt(this.xCoord * this.xCoord + this.yCoord * this.yCoord + this.zCoord * this.zCoord);
	}

	TorexVector normalize() {
		double length = this.length();
		// Lengths below 0.0001 give a new zero vector instead of dividing.
		return length < 0.0001D ? createVectorHelper(0.0D, 0.0D, 0.0D) : createVectorHelper(this.xCoord / length, this.yCoord / length, this.zCoord / length);
	}
}
