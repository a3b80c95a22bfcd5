/*
 * Keeps the duct's fluid and mirrors it into the level's FFGraph. Setting a new fluid saves and
 * syncs it, then on the server reattaches the node, redraws the block and refreshes the graph
 * around it. attach also installs the node when none exists, and it leaves the graph holding this
 * position with exactly this fluid.
 */
package com.cytavo.blockentity.network;

import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.PhysicalGraph;
import com.cytavo.blockentity.ClientSyncedBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One FF duct cell: the fluid it carries, and its node in {@link FFGraph}. The fluid is saved
 * with the duct and sent to clients in the update tag, for the tint and the pipe ends.
 */
public final class FFDuctBlockEntity extends ClientSyncedBlockEntity implements FFConductor {
	private Fluid fluid = Fluids.EMPTY;

	public FFDuctBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.FF_DUCT.get(), pos, state);
	}

	@Override
	public Fluid fluidType() { return fluid; }

	/**
	 * Retypes the duct and, on the server, reattaches its node and redraws it. Setting the same
	 * fluid again changes nothing.
	 */
	public void fluidType(Fluid fluid) {
		// Fluids are registry singletons, so identity is enough; a repeat skips the save, the sync
		// and the graph work.
		if (this.fluid == fluid) return;
		this.fluid = fluid;
		changedAndSent();
		// Clients only keep the fluid for drawing; graph work runs on the server.
		if (level instanceof ServerLevel server) {
			attach(server);
			PhysicalGraph.redraw(getBlockState(), server, worldPosition);
			PhysicalGraph.refreshAround(server, worldPosition);
		}
	}

	/**
	 * Installs or reattaches this duct's node. The block entity decides the fluid: a node left
	 * with another fluid is replaced. All six faces are open; only ducts of the same fluid join.
	 */
	public void attach(ServerLevel server) {
		LevelNodeGraph<Fluid> graph = FFGraph.get(server);
		long pos = worldPosition.asLong();
		Fluid present = graph.dataAt(pos);
		// A node that already holds this fluid is kept as it is.
		if (present != null && present != fluid) graph.removeNode(pos);
		// 63 is 0b111111, one bit per face.
		if (graph.dataAt(pos) == null) graph.addNode(pos, fluid, 63);
		// Tint data is synced even when the node was already there.
		FluidPipeTintData.sync(server, worldPosition, fluid);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.store("fluid", BuiltInRegistries.FLUID.byNameCodec(), fluid);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing entry loads as EMPTY.
		fluid = input.read("fluid", BuiltInRegistries.FLUID.byNameCodec()).orElse(Fluids.EMPTY);
	}
}
