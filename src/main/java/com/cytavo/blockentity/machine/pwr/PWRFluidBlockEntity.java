/*
 * Exposes one of the reactor's coolant ports as a fluid block and pushes fluid out through it.
 * While the reactor storage is gathered, the block's Kind picks which coolant port it exposes and
 * which tanks it sends from; otherwise it falls back to the rescue port and all of that port's
 * tanks. portsChanged rebuilds the sending tanks and drops cached flush targets. It republishes
 * capabilities only when the port object changed, and tickServer then flushes through the current
 * sending tanks.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.api.fluidmk2.FluidFlushOutputs;
import com.hbm.api.fluidmk2.FluidFlushSender;
import com.hbm.api.fluidmk2.FlushFaces;
import com.hbm.api.fluidmk2.FlushLanes;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.platform.Caps;
import com.cytavo.capability.OwnedFluidPort;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class PWRFluidBlockEntity extends PWRComponentBlockEntity
		implements FluidFlushSender {
	public enum Kind {
		LOOP,
		INLET,
		OUTLET
	}

	private final Kind fluidKind;
	private final FluidFlushOutputs flush = new FluidFlushOutputs();
	private FluidTankNTM[] sending = NO_TANKS;
	private OwnedFluidPort publishedPort = OwnedFluidPort.none();
	protected PWRFluidBlockEntity(
			BlockEntityType<?> type,
			BlockPos position,
			BlockState state,
			Kind kind
	) {
		super(type,position,state);
		fluidKind = kind;
	}

	@Override
	public OwnedFluidPort port() {
		PWRStorage payload = gathered();
		if (payload == null) return rescue();
		return switch (fluidKind) {
			case LOOP -> payload.coolant.loop;
			case INLET -> payload.coolant.occsInput;
			case OUTLET -> payload.coolant.occsOutput;
		};
	}

	@Override
	protected void portsChanged() {
		PWRStorage payload = gathered();
		if (payload != null) {
			FluidTankNTM[] tanks = payload.coolant.tanks;
			// Inlets send nothing, so they only receive; loop and outlet blocks send from two
			// fixed tanks of the coolant set, in the listed order.
			sending = switch (fluidKind) {
				case LOOP -> new FluidTankNTM[]{tanks[1],tanks[4]};
				case INLET -> NO_TANKS;
				case OUTLET -> new FluidTankNTM[]{tanks[7],tanks[6]};
			};
		} else {
			OwnedFluidPort port = rescue();
			sending = new FluidTankNTM[port.tankCount()];
			for (int i = 0; i < sending.length; i++)
				sending[i] = port.tank(i);
		}
		flush.invalidate();
		OwnedFluidPort current = port();
		// Compared by identity, so capability and pipe refreshes happen only when a different port
		// object is exposed.
		if (current == publishedPort) return;
		publishedPort = current;
		if (level instanceof ServerLevel) {
			Caps.invalidateCaps(level,worldPosition);
			FluidPipeBlock.scheduleConnections(this);
		}
	}

	@Override
	public FluidTankNTM[] getSendingTanks() { return sending; }

	/**
	 * Registers each current sending tank against the current port on all six faces.
	 */
	public void declareFlush(FlushLanes lanes) {
		OwnedFluidPort port = port();
		for (FluidTankNTM tank : sending) lanes.add(port,tank,FlushFaces.sixFaces());
	}

	@Override
	public void tickServer() {
		super.tickServer();
		flush.provide((ServerLevel)level,this);
	}
}
