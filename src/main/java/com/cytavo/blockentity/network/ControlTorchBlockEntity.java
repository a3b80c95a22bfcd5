/*
 * receiveEvent filters by event name and side, then turns the TORCH_IS_ON number into lit or
 * unlit. It writes the block state only if it differs, and then notifies the neighbours of the
 * block above. The getters identify this endpoint to the control network.
 */
package com.cytavo.blockentity.network;

import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.network.ControlTorchBlock;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.endpoint.CEControlQueries;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The control torch's endpoint: a "torch_set_state" event lights the torch when its isOn number
 * is not 0 and puts it out when it is. The lit state lives in the block state, so nothing is
 * saved here.
 */
public final class ControlTorchBlockEntity extends BlockEntity implements ControlProvider {
	public ControlTorchBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.CONTROL_TORCH.get(), pos, state);
	}

	@Override public BlockPos getControlPos() { return worldPosition; }
	/**
	 * level is null until the entity is placed in a level, which receiveEvent checks for.
	 */
	@Override public Level getControlWorld() { return level; }
	@Override public List<String> getInEvents() { return List.of("torch_set_state"); }

	@Override
	public void receiveEvent(BlockPos from, ControlEvent event) {
		if (!event.name.equals("torch_set_state") || level == null || level.isClientSide()) return;
		// Any non-zero number lights it: 1, -1 and 0.5 all mean on, and only exactly 0 means off.
		boolean lit = CEControlQueries.number(event, ControlEvents.TORCH_IS_ON) != 0F;
		BlockState state = getBlockState();
		// An unchanged state writes nothing, so repeated events cause no block updates.
		if (state.getValue(ControlTorchBlock.LIT) == lit) return;
		// UPDATE_ALL notifies this position's neighbours and sends the change to clients.
		level.setBlock(worldPosition, state.setValue(ControlTorchBlock.LIT, lit), Block.UPDATE_ALL);
		// The torch also powers the block above it strongly, so that block's neighbours are told.
		level.updateNeighborsAt(worldPosition.above(), state.getBlock());
	}
}
