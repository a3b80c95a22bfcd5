/*
 * Base block for ducts in the fissile graph. Each placement creates an FFDuctBlockEntity, and the
 * block keeps the graph in step with the world. When the block entity loads, it is attached to the
 * server level, then the physical graph is redrawn at its position and the neighbours are
 * refreshed. Placement on the server does the same redraw and refresh. Removal drops the node from
 * the loaded FFGraph and refreshes around the position. The look overlay reads the entity's fluid
 * type for its name and tint.
 */
package com.cytavo.blocks.network;

import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.interfaces.injected.BlockEntityLifecycle;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.PhysicalGraph;
import com.hbm.util.TooltipStyle;
import com.cytavo.blockentity.network.FFDuctBlockEntity;
import com.cytavo.blockentity.network.FFGraph;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/** Base block placed in CytaVo's parallel fissile duct graph. */
public class FFDuctBlock extends Block implements EntityBlock, BlockEntityLifecycle, LookOverlayProvider {
	/** Creates the shared block behavior. */
	public FFDuctBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/** {@inheritDoc} */
	@Override
	public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new FFDuctBlockEntity(position, state);
	}

	/** {@inheritDoc} */
	@Override
	public void hbm$blockEntityLoaded(ServerLevel level, BlockEntity blockEntity) {
		((FFDuctBlockEntity) blockEntity).attach(level);
		// Redraw runs after attach, so the entity is already attached when its own position is
		// redrawn; refreshAround then lets neighbouring blocks re-evaluate their links.
		PhysicalGraph.redraw(blockEntity.getBlockState(), level, blockEntity.getBlockPos());
		PhysicalGraph.refreshAround(level, blockEntity.getBlockPos());
	}

	/** {@inheritDoc} */
	@Override
	protected void onPlace(BlockState state, Level level, BlockPos position, BlockState previous, boolean moved) {
		super.onPlace(state, level, position, previous, moved);
		// Skipped when the previous state was already this block, so state changes of a duct in
		// place, such as arm updates, do not redraw here; only server levels touch the graph.
		if (level instanceof ServerLevel serverLevel && !previous.is(this)) {
			PhysicalGraph.redraw(state, serverLevel, position);
			PhysicalGraph.refreshAround(serverLevel, position);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void affectNeighborsAfterRemoval(
			BlockState state, ServerLevel level, BlockPos position, boolean movedByPiston) {
		super.affectNeighborsAfterRemoval(state, level, position, movedByPiston);
		// When no graph is loaded for this level, no node is removed and only the neighbour
		// refresh runs; the node key is the position packed into a long.
		LevelNodeGraph<Fluid> graph = FFGraph.TYPE.loaded(level);
		if (graph != null) graph.removeNode(position.asLong());
		PhysicalGraph.refreshAround(level, position);
	}

	/** {@inheritDoc} */
	@Override
	public void buildLookOverlay(Level level, BlockPos position, LookOverlay info) {
		// Casts without a check, so this assumes the block entity at the position is an
		// FFDuctBlockEntity.
		var duct = (FFDuctBlockEntity) level.getBlockEntity(position);
		var contents = duct.fluidType();
		info.title(getName(), 0x00FF00, 0x004000);
		for (Component line : TooltipStyle.lines(Component.translatable("tile.ff_duct.desc")))
			info.row(line, 0xAAAAAA);
		// The mask keeps the low 24 RGB bits and drops any alpha byte from the tint colour.
		info.row(NTMFluidProperties.getDisplayName(contents),
				FluidPipeTintData.colorFor(contents) & 0xFFFFFF);
	}
}
