package com.cytavo.client;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/// The pure geometry behind the control rods.
public final class PWRControlPoses {
	private PWRControlPoses() {
	}
	/// Whether the rod's end cap is drawn.
	public static boolean endVisible(double insertionRbmkCoordinate, int offsetFromTip) {
		// The cap shows when insertion is fractional, or when insertion exceeds offsetFromTip.
		// Example: insertion 3.0 with offset 2 shows it, but offset 3 hides it.
		return Mth.positiveModulo(insertionRbmkCoordinate, 1.0) != 0d || insertionRbmkCoordinate-(offsetFromTip+1)+1>0;
	}
	/// The culling bounds for the whole rod stack.
	public static AABB bounds(BlockPos above, int rodsPerChannel, double fillFraction, boolean shortColumn) {
		// A short column is 14/16 of a block wide, and a normal one is 10/16.
		double half = shortColumn ? 0.4375 : 0.3125;
		// Example: fill 0.5 with 4 rods raises the box 2 blocks. The box is always rodsPerChannel
		// blocks tall.
		double rise = fillFraction * rodsPerChannel;
		return new AABB(
				above.getX()+0.5-half,
				above.getY()-rodsPerChannel+1+rise,
				above.getZ()+0.5-half,
				above.getX()+0.5+half,
				above.getY()+1+rise,
				above.getZ()+0.5+half
		).inflate(1.0/1024);
	}
}
