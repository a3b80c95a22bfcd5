/*
 * Builds a ring of APR component blocks around a position and places it all at once. sourceStates
 * gathers target states into a map: four hull rings of radius 5 to 7 one block below, plus a
 * bladed ring of radius 6 at the position. place writes them only when every target position is
 * loaded.
 */
package com.cytavo.blockentity;

import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.machine.apr.APRComponentBlock;
import com.cytavo.blocks.machine.apr.APRComponentContent;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class DebugTorus { // test spawn of an APR torus
	private DebugTorus() {
	}

	public static Map<BlockPos,BlockState> sourceStates(BlockPos pos) {
		var result = new HashMap<BlockPos,BlockState>();
		circle(result,pos.below(),6.5,3,false);
		circle(result,pos.below(),5.5,3,false);
		circle(result,pos.below(),7,3,false);
		circle(result,pos.below(),5.0,3,false);
		circle(result,pos,6,5,true);
		return result;
	}

	private static void circle(Map<BlockPos,BlockState> result,BlockPos center,double radius,int depth,boolean isBlades) {
		// Steps along a quarter circle about one block apart; radius 6 gives floor(6*2π/4)=9, so i
		// runs 0..9 and yields ten angles from 0 to 90 degrees, and the four mirrored puts below
		// fill the other quadrants.
		var stops = Math.floor(radius*2*Math.PI/4);
		for (var i = 0; i<=stops; i++) {
			var angle = Math.toRadians(i/stops*90);
			// Subtracting 0.25 from the radius pulls cells slightly inward before rounding; for
			// radius 6 at angle 0, x=floor(0.5)=0 and z=floor(0.5-5.75)=-6.
			var x = (int) Math.floor(0.5-Math.sin(angle)*(radius-0.25));
			var z = (int) Math.floor(0.5-Math.cos(angle)*(radius-0.25));
			// Cells on an axis, where x or z is 0, become SUPPORT; all others become assembled
			// hull.
			var hull = APRComponentContent.state(x!=0 && z!=0 ? APRComponentBlock.Type.HULL_ASSEMBLED : APRComponentBlock.Type.SUPPORT);
			for (int y=0; y>=-depth; y--) {
				// In the blade ring the top (y=0) and bottom (y=-depth) layers stay hull; with
				// depth 5, layers -1 to -4 are blades.
				var state = isBlades && y < 0 && y > -depth ? APRComponentContent.state(APRComponentBlock.Type.BLADES) : hull;
				// Later puts overwrite earlier ones at the same position, so where rings overlap,
				// the last circle call (the blade ring) wins.
				result.put(center.offset(x,y,z),state);
				result.put(center.offset(-x,y,z),state);
				result.put(center.offset(x,y,-z),state);
				result.put(center.offset(-x,y,-z),state);
			}
		}
	}

	public static boolean place(ServerLevel level,BlockPos pos) {
		var states = sourceStates(pos);
		// Every position is checked before any block is set, so an unloaded chunk aborts the whole
		// build instead of leaving it half placed.
		for (var entry : states.keySet())
			if (ChunkUtil.blockStateIfLoaded(level,entry)==null)
				return false;
		for (var entry : states.entrySet())
			level.setBlock(entry.getKey(),entry.getValue(),Block.UPDATE_ALL);
		return true;
	}
}
