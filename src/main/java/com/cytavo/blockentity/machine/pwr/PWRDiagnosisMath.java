package com.cytavo.blockentity.machine.pwr;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/// Pure formulas used by PWR fault analysis and failure resolution.
final class PWRDiagnosisMath {
	private PWRDiagnosisMath() {}

	/// Converts summarized vessel resistance into a toughness value.
	static int toughness(float resistanceSum, float resistanceMaximum, float samples) {
		// Sample counts below 1, including 0, count as 1.
		float average = resistanceSum / Math.max(samples, 1F);
		float weighted = average * 0.8F + resistanceMaximum * 0.2F;
		// Truncated toward zero, e.g. weighted 16 gives 16^0.25 = 2, so 9600.
		return (int)(Math.pow(weighted, 0.25D) * 4800D);
	}

	/// Sums the influence of channels near a vertical top.
	static float channelScale(BlockPos top, int height, Iterable<BlockPos> channels) {
		float weight = 0F;
		for (BlockPos channel : channels)
			weight = (float)(weight + influence(top, height, channel));
		// No channels gives 0. Example: weight 8 at height 8 gives 1.
		return (float)(Math.pow(weight, 0.35D) / Math.pow(height, 0.35D));
	}

	/// Sums the influence of exchangers near a vertical top.
	static float exchangerScale(BlockPos top, int height, Iterable<BlockPos> exchangers) {
		float weight = 0F;
		for (BlockPos exchanger : exchangers)
			weight = (float)(weight + influence(top, height, exchanger));
		// No exchangers gives 1, and each adds at most 1/height, e.g. one exchanger at the top
		// with height 4 gives 1.25.
		return 1F + weight / height;
	}

	private static double influence(BlockPos top, int height, BlockPos component) {
		int x = component.getX() - top.getX();
		int y = component.getY() - top.getY();
		int z = component.getZ() - top.getZ();
		// Measures against a column running from top down to top - height. Offsets inside it
		// become 0, those below shorten by height, e.g. y -7 with height 5 becomes -2, and those
		// above are kept.
		y += Math.clamp(-y, 0, height);
		// Falls from 1 at distance 0 to 0 at distance 3. The 0.2 power keeps near values high,
		// e.g. distance 1.5 gives about 0.87.
		return Math.pow(Math.max(1D - Math.sqrt((double)x * x + (double)y * y + (double)z * z) / 3D, 0D), 0.2F);
	}

	/// Converts a world position into the local coordinate frame oriented by the assembly's terminal.
	static BlockPos local(Direction terminalFacing, BlockPos terminal, BlockPos position) {
		BlockPos relative = position.subtract(terminal);
		// Rotates so that facing the opposite of the terminal is north. For EAST, (1,0,0) becomes
		// (0,0,-1). UP and DOWN throw.
		return switch (terminalFacing.getOpposite()) {
			case NORTH -> relative;
			case SOUTH -> new BlockPos(-relative.getX(), relative.getY(), -relative.getZ());
			case WEST -> new BlockPos(-relative.getZ(), relative.getY(), relative.getX());
			case EAST -> new BlockPos(relative.getZ(), relative.getY(), -relative.getX());
			default -> throw new IllegalArgumentException("PWR terminal facing " + terminalFacing);
		};
	}

	/// Inverse of [#local].
	static BlockPos global(Direction terminalFacing, BlockPos terminal, BlockPos position) {
		return switch (terminalFacing.getOpposite()) {
			case NORTH -> terminal.offset(position);
			case SOUTH -> terminal.offset(-position.getX(), position.getY(), -position.getZ());
			case WEST -> terminal.offset(position.getZ(), position.getY(), -position.getX());
			case EAST -> terminal.offset(-position.getZ(), position.getY(), position.getX());
			default -> throw new IllegalArgumentException("PWR terminal facing " + terminalFacing);
		};
	}
}
