/*
 * Answers whether a position inside a multiblock is open for a capability role by turning it into
 * an offset from the owner block and asking the core block, using the owner's facing.
 */
package com.cytavo.blockentity.machine.lftr;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.NtmCapabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

final class TaggedMachineFaces {
	private TaggedMachineFaces() {}

	static boolean open(BlockEntity owner,BlockPos access,@Nullable Direction side,NtmCapabilities.CapRole role) {
		MultiblockCoreBlock block = (MultiblockCoreBlock)owner.getBlockState().getBlock();
		Direction yaw = owner.getBlockState().getValue(MultiblockCoreBlock.FACING);
		BlockPos anchor = owner.getBlockPos();
		int x = access.getX()-anchor.getX();
		int y = access.getY()-anchor.getY();
		int z = access.getZ()-anchor.getZ();
		if (side != null) return block.isOpenAt(yaw,x,y,z,side,role.passivePlane,role);
		// With no side given, any one of the faces being open is enough.
		for (Direction face : Direction.VALUES)
			if (block.isOpenAt(yaw,x,y,z,face,role.passivePlane,role)) return true;
		return false;
	}
}
