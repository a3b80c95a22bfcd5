/*
 * Checks every required structure position of an APR core and either places the full structure for
 * a creative player or sends that player markers for wrong blocks. Nothing is changed or sent
 * unless every position is inside the world, inside the border, and loaded.
 */
package com.cytavo.blockentity.machine.apr;

import com.hbm.packet.PacketWire;
import com.hbm.packet.layout.MarkerLayout;
import com.hbm.util.ChunkUtil;

import java.util.LinkedHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class APRStructureActions {

	private APRStructureActions() { }

	public static boolean showOrBuild(APRCoreBlockEntity core, ServerPlayer player) {
		ServerLevel level = (ServerLevel)core.getLevel();
		// This first pass runs before any block is set, so a partly unloaded site returns false
		// untouched.
		for (var requirement : core.requirements.long2ByteEntrySet()) {
			BlockPos position = core.getBlockPos().offset(BlockPos.of(requirement.getLongKey()));
			if (!level.isInWorldBounds(position) || !level.getWorldBorder().isWithinBounds(position)
					|| ChunkUtil.blockStateIfLoaded(level, position) == null) return false;
		}
		if (player.isCreative()) {
			// Overwrites every required position, including blocks that already match.
			for (var requirement : core.requirements.long2ByteEntrySet())
				level.setBlock(core.getBlockPos().offset(BlockPos.of(requirement.getLongKey())),
						APRAssembly.requiredState(requirement.getByteValue()), Block.UPDATE_ALL);
			return true;
		}
		LinkedHashMap<BlockPos, Component> missing = new LinkedHashMap<>();
		for (var requirement : core.requirements.long2ByteEntrySet()) {
			BlockPos position = core.getBlockPos().offset(BlockPos.of(requirement.getLongKey()));
			// Not null, because the first pass already found every position loaded.
			BlockState state = ChunkUtil.blockStateIfLoaded(level, position);
			// Air is never reported; only non-air blocks that fail the role check are marked.
			if (!state.isAir() && !APRAssembly.matches(requirement.getByteValue(), state))
				missing.put(position, Component.translatable("gui.cytavo.apr.invalid_block"));
		}
		// Sent even when nothing is missing, and the method returns true.
		PacketWire.sendTo(MarkerLayout.encode(0xff0000, 10_000, 0, missing), player);
		return true;
	}
}
