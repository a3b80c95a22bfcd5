/*
 * Builds world-space collision boxes for wrecked PWR meshes. Each Variant pairs an erosion stage
 * and a mesh name with Bound boxes in the mesh's own frame, and bounds() turns them into AABBs for
 * a facing. A Bound keeps its extents along three local axes plus the world vectors those axes
 * point along. Rotations only swap those vectors, and compile() projects the extents around the
 * block centre.
 */
package com.cytavo.blockentity.machine.pwr;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// Collision boxes for the PWR wreck meshes, per erosion stage and mesh variant.
public final class PWRWreckGeometry {
	public enum Erosion { NONE, SLIGHT, NORMAL, RUBBLE }
	public record Variant(Erosion erosion, String mesh, Bound[] bounds) { }
	/**
	 * A null bounds array becomes one full box: Bound(0, 0, 2, 2, 0, 2) compiles, facing UP, to
	 * the whole block from 0 to 1 on each axis.
	 */
	private static Variant variant(Erosion erosion, String mesh, Bound... bounds) {
		return new Variant(erosion, mesh, bounds == null ? new Bound[] { new Bound(0, 0, 2, 2, 0, 2) } : bounds);
	}
	/**
	 * In blend units, blend(-5, -5, 5, 1, 0, 0.5) spans the full width and is 0.1 tall in Bound
	 * units, so it compiles facing UP to a slab from y 0 to 0.05.
	 */
	public static final Variant[] STONE =
    		{	variant( Erosion.NONE	, "intact"				, (Bound[]) null	),
    					variant( Erosion.SLIGHT	, "stone_slight_0"		, new Bound(0, 0, 2	, 2   , 0, 1.9 ))
    		,	variant( Erosion.SLIGHT	, "stone_slight_1"		, new Bound(0, 0, 2	, 2   , 0, 1.9 ))
    		,	variant( Erosion.SLIGHT	, "stone_slight_2"		, new Bound(0, 0, 2	, 2   , 0, 1.9 ))
    		,	variant( Erosion.NORMAL	, "wreck_stone"			, new Bound(0, 0, 2	, 2   , 0, 1.75 ))
    		,	variant( Erosion.NORMAL	, "wreck_stone_3"		, new Bound(0, 0, 2	, 2   , 0, 1.6 ))
    		,	variant( Erosion.RUBBLE	, "stone_rubble_0_flip"	, Bound.blend(-5,-5	,-1, -1, 0, 0.75 )
    											,	Bound.blend(-5,-1	,-1,  3, 0, 0.5 )
    											,	Bound.blend(-1,-5	, 3, -3, 0, 0.5 )
    											,	Bound.blend( 2,-3	, 5,  1, 0, 0.75 )
    											,	Bound.blend(-2, 0	, 2,  3, 0, 0.75 )
    											,	Bound.blend( 1, 3	, 5,  5, 0, 0.5 ))
    		,	variant( Erosion.RUBBLE	, "stone_rubble_1"		, Bound.blend(-5,-4	, 5,  5, 0, 0.5 ))
    		,	variant( Erosion.RUBBLE	, "stone_rubble_2"		, Bound.blend(-5, 1	, 4,  5, 0, 0.75 )
    											,	Bound.blend(-5,-5	, 5,  1, 0, 0.5 )
    											,	Bound.blend(-2,-4	, 4,  1, 0, 2 ))
    		,	variant( Erosion.RUBBLE	, "stone_rubble_3"		, new Bound(0.7,0.41,0.6,0.8,0.0,0.15)
    											,	Bound.blend( 0,-1	, 4,  3.5, 0, 0.75 )
    											,	Bound.blend(-3, 1	, 4,  3.5, 0, 0.75 ))
    		};
	/**
	 * blend(-5, -5, 5, 5, 0, 9.5) here equals new Bound(0, 0, 2, 2, 0, 1.9), because blend divides
	 * centres by 10 and sizes by 5.
	 */
	public static final Variant[] METAL =
    		{	variant( Erosion.NONE	, "intact"				, (Bound[]) null	),
		variant( Erosion.SLIGHT	, "metal_slight_0"		, new Bound(0, 0, 2	, 2   , 0, 1.9 ))
    		,	variant( Erosion.SLIGHT	, "metal_slight_1"		, Bound.blend(-5,-5	, 5,  5, 0, 9.5 ))
    		,	variant( Erosion.NORMAL	, "metal_wreck_0"		, Bound.blend(-5,-5	, 5,  5, 0, 8 ))
    		,	variant( Erosion.RUBBLE	, "metal_rubble_0"		, Bound.blend(-5, 1	, 4,  5, 0, 0.75 )
    											,	Bound.blend(-5,-5	, 5,  1, 0, 0.5 )
    											,	Bound.blend(-2,-4	, 4,  1, 0, 2 ))
    		};
	private PWRWreckGeometry() { }
	/**
	 * Boxes come out in the same order as variant.bounds. For SOUTH, rotateY(180) turns right to
	 * -X and look to -Z, then rotateX(90) makes look +Y and up +Z, so the mesh's height runs
	 * southward.
	 */
	public static AABB[] bounds(Variant variant , Direction facing) {
		AABB[] result = new AABB[variant.bounds.length];
		for (int i = 0; i < result.length; i++) {
			Bound bound = variant.bounds[i].reflect();
			if (facing.getStepY() != 0) {
				if (facing == Direction.DOWN) bound = bound.rotateX(-180);
			} else bound = bound.rotateY(180 + horizontalAngle(facing)).rotateX(90);
			result[i] = bound.compile();
		}
		return result;
	}
	/**
	 * UP and DOWN never reach this method, because bounds() handles vertical facings first.
	 */
	private static double horizontalAngle(Direction facing) {
		return switch (facing) {
			case SOUTH-> 0;
			case WEST -> 90;
			case NORTH-> 180;
			case EAST -> 270;
			default -> throw new IllegalArgumentException("Horizontal PWR wreck facing " + facing);
		};
	}
	public static final class Bound {
		double front0 , front1;
		double up0, up1;
		double right0 , right1;
		net.minecraft.world.phys.Vec3 lookVector = new net.minecraft.world.phys.Vec3(0, 0, 1);
		net.minecraft.world.phys.Vec3 upVector = new net.minecraft.world.phys.Vec3(0, 1, 0);
		net.minecraft.world.phys.Vec3 rightVector = new net.minecraft.world.phys.Vec3(1, 0, 0);
		private Bound() {}
		/**
		 * x and f are the box centre across and along the front axis, and y is its base above the
		 * block floor, all in half-block units. For example, x = 0 with width = 2 gives right0 =
		 * -0.5 and right1 = 0.5.
		 */
		public Bound(double x, double f, double width, double thickness, double y, double height) {
			// Calculate each axis anchor
			this.front0 = (f - thickness/2)/2;
			this.right0 = (x - width/2)/2;
			this.up0 = (y - 1)/2;
			// Second anchor + size
			this.front1 = (f + thickness/2)/2;
			this.right1 = (x + width/2)/2;
			this.up1 = (y - 1 + height)/2;
		}

		/**
		 * Takes corner pairs on a grid of tenths of a block, centred on the block, so -5..5 spans
		 * it, and f is negated. For example, blend(-2, 0, 2, 3, 0, 0.75) gives Bound(0, -0.3, 0.8,
		 * 0.6, 0, 0.15).
		 */
		public static Bound blend(
				double x0,double f0,
				double x1,double f1,
				double y, double height
		) {
			return new Bound(
					(x0 + x1)/10,
					-(f0 + f1)/10,
					Math.abs(x1 - x0)/5,
					Math.abs(f1 - f0)/5,
					y/5,
					height/5
			);
		}

		public Bound reflect() {
			Bound reflected = new Bound();
			reflected.front0 = this.front0;
			reflected.front1 = this.front1;
			reflected.up0 = this.up0;
			reflected.up1 = this.up1;
			reflected.right0 = this.right0;
			reflected.right1 = this.right1;
			reflected.lookVector = this.lookVector;
			reflected.upVector = this.upVector;
			reflected.rightVector = this.rightVector;
			return reflected;
		}
		/**
		 * Mixes two axis vectors by the cosine and sine of the angle in degrees; the extents
		 * themselves never change.
		 */
		public Bound rotateY(double angle) {
			Bound b = this.reflect();
			double c = Math.cos((angle / 180) * Math.PI);
			double s = Math.sin((angle / 180) * Math.PI);
			b.rightVector = rightVector.scale(c).add(lookVector.scale(s));
			b.lookVector = lookVector.scale(c).subtract(rightVector.scale(s));
			return b;
		}
		public Bound rotateZ(double angle) {
			Bound b = this.reflect();
			double c = Math.cos((angle / 180) * Math.PI);
			double s = Math.sin((angle / 180) * Math.PI);
			b.rightVector = rightVector.scale(c).add(upVector.scale(s));
			b.upVector = upVector.scale(c).subtract(rightVector.scale(s));
			return b;
		}
		public Bound rotateX(double angle) {
			Bound b = this.reflect();
			double c = Math.cos((angle / 180) * Math.PI);
			double s = Math.sin((angle / 180) * Math.PI);
			b.lookVector = lookVector.scale(c).add(upVector.scale(s));
			b.upVector = upVector.scale(c).subtract(lookVector.scale(s));
			return b;
		}
		/**
		 * The look extent is negated, so front0..front1 lands on the -look side. Min/max is needed
		 * because a rotated axis can point negative, which would otherwise invert the box.
		 */
		public AABB compile() {
			var v0 = new net.minecraft.world.phys.Vec3(0.5, 0.5, 0.5)
					.add(rightVector.scale(right0))
					.add(upVector.scale(up0))
					.add(lookVector.scale(-front1));
			var v1 = new net.minecraft.world.phys.Vec3(0.5, 0.5, 0.5)
					.add(rightVector.scale(right1))
					.add(upVector.scale(up1))
					.add(lookVector.scale(-front0));
			return new AABB(
					Math.min(v0.x, v1.x),
					Math.min(v0.y, v1.y),
					Math.min(v0.z, v1.z),
					Math.max(v0.x, v1.x),
					Math.max(v0.y, v1.y),
					Math.max(v0.z, v1.z)
			);
		}
	}
}
