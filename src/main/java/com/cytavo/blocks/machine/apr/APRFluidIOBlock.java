/*
 * Standalone APR fluid port: a plain Block whose APRFluidIOBlockEntity is created under the
 * APR_PORT type. Besides the declared fluid in/out capabilities, declareExtraCaps queues two
 * registrations in Caps.pending, a receiver and a provider. Both resolve through fluidPort, which
 * differs only in the CapRole passed. fluidPort returns a handler only after the port passes a
 * removal check, a side and role check, and an identity check against the block entity actually
 * loaded at its position.
 */
package com.cytavo.blocks.machine.apr;

import com.hbm.api.fluidmk2.FluidCaps;
import com.hbm.api.fluidmk2.FluidFace;
import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.capability.NtmCapabilities;
import com.hbm.platform.Caps;
import com.hbm.registration.RegistryHandle;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.apr.APRFluidIOBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/// Standalone fluid input/output block owned by an APR, not dispatched through
/// `MultiblockCoreBlock`.
public final class APRFluidIOBlock extends Block implements TickingEntityBlock, CapabilityBlock {
	public APRFluidIOBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// The block entity type comes from the APR_PORT handle at creation time.
		return new APRFluidIOBlockEntity(CursedBlockEntities.APR_PORT.get(), pos, state);
	}

	@Override
	public MachineCaps caps() {
		return MachineCaps.of(CursedBlockEntities.APR_PORT).fluidIn().fluidOut().selfProvided();
	}

	@Override
	public void declareExtraCaps(RegistryHandle<? extends Block> self) {
		// Both registrations are queued rather than applied immediately. Each lambda receives the
		// port and the queried face, and the fixed role picks which view of the port's fluid
		// access is exposed.
		Caps.pending.add(new Caps.Registration(FluidCaps.RECEIVER, CursedBlockEntities.APR_PORT,
			(port, side) -> fluidPort(port, side, NtmCapabilities.CapRole.FLUID_IN)));
		Caps.pending.add(new Caps.Registration(FluidCaps.PROVIDER, CursedBlockEntities.APR_PORT,
			(port, side) -> fluidPort(port, side, NtmCapabilities.CapRole.FLUID_OUT)));
	}

	/// Exposes the port's fluid handler only while the port is live and is the block
	/// entity loaded at its own position; otherwise no handler is returned.
	private static @Nullable FluidHandler fluidPort(APRFluidIOBlockEntity port, @Nullable FluidFace face,
			NtmCapabilities.CapRole role) {
		// A removed port, or a face and role pair that MachineCaps rejects, yields no handler
		// before any world lookup happens.
		if (port.isRemoved() || !MachineCaps.accepts(port, face, role)) return null;
		Level level = port.getLevel();
		BlockPos pos = port.getBlockPos();
		if (level instanceof ServerLevel server) {
			// On a server level the chunk comes from MultiblockCoreBlock.readableChunk by x and z.
			// A null chunk, or a different block entity at pos, means this port instance is stale
			// and exposes nothing.
			LevelChunk chunk = MultiblockCoreBlock.readableChunk(server, pos.getX(), pos.getZ());
			if (chunk == null || chunk.getBlockEntity(pos) != port) return null;
		} else if (ChunkUtil.blockEntityIfLoaded(level, pos) != port) {
			return null;
		}
		// A null face passes a null side through. The owned access is then narrowed to a
		// FluidHandler for the requested role.
		return port.ownedFluidAccess(pos, face == null ? null : face.side())
			.as(FluidHandler.class, role);
	}
}
