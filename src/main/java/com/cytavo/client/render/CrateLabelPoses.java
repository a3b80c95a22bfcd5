/*
 * Builds the matrices that place crate label text and the label icon on the four vertical faces.
 * Both methods reset the given matrix with translation() and centre it. They turn it by side
 * quarter-turns and push it onto the face at 0.501 from the centre. labelIndex maps kinds 0-2 to
 * slots 4-6, and maps both vertical kinds to the slot equal to side.
 */
package com.cytavo.client.render;

import org.joml.Matrix4f;

/** Poses for crate label text and icons. */
public final class CrateLabelPoses {
	private CrateLabelPoses() { }
	public static int labelIndex(int side,int kind) { return kind < 3 ? 4+kind : side; }

	/** Kinds 0-2 are the top, middle and bottom rows; kinds 3 and 4 are vertical labels. */
	public static Matrix4f text(Matrix4f pose,int side,int kind,int width,int middleLength) {
		boolean vertical = kind >= 3;
		// Top and vertical labels sit 0.38125 above centre, the bottom row 0.38125 below, the
		// middle row at centre.
		float offset = kind == 0 || vertical ? .38125F : kind == 2 ? -.38125F : 0;
		int alignment = kind == 0 ? 0 : kind == 1 ? 1 : 2;
		// The middle row shrinks as it gets longer: length 0-2 gives scale 5, 3 gives 4, 4 or more
		// gives 3; other kinds use 1.25.
		float scale = kind != 1 ? 1.25F : middleLength < 3 ? 5 : middleLength == 3 ? 4 : 3;
		float pixel = 0.008928572F*scale;
		pose.translation(.5F,.5F,.5F).rotateY((float)Math.toRadians(side*90));
		if (vertical)
			pose.rotateZ((float)Math.toRadians(kind == 3 ? 90 : -90));
		return pose.translate(.501F,offset,0)
			.scale(vertical ? -pixel : pixel,vertical ? pixel : -pixel,vertical ? -pixel : pixel)
			.rotateY((float)Math.PI/2)
			.translate(-width/2,-4*alignment,0);
	}

	public static Matrix4f icon(Matrix4f pose,int side) {
		return pose.translation(.5F,.5F,.5F).rotateY((float)Math.toRadians(side*90))
			.translate(-.501F,0,0).rotateY((float)Math.PI/2).scale(.5F);
	}
}
