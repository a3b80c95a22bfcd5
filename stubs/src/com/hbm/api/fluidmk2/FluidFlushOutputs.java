// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidFlushOutputs, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.inventory.fluid.tank.FluidTankNTM;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * A sender's push: every tick each lane's tank offers its fluid to the fluid receivers at the
 * lane's contacts. The lanes are declared once and kept until {@link #invalidate()}.
 */
public final class FluidFlushOutputs {
    private @Nullable FlushLanes lanes;

    public void invalidate() {
        lanes = null;
    }

    public <T extends BlockEntity & FluidFlushSender> void provide(ServerLevel level, T sender) {
        if (lanes == null) {
            lanes = new FlushLanes(sender instanceof FluidHandler handler ? handler : null);
            sender.declareFlush(lanes);
        }
        for (FlushLane lane : lanes.lanes) {
            if (!lane.condition.getAsBoolean()) continue;
            FluidTankNTM tank = lane.tank;
            lane.faces.contacts(level, sender.getBlockPos(), (target, side) -> {
                if (tank.getFill() <= 0) return;
                FluidHandler receiver = FluidCaps.RECEIVER.find(level, target, FluidFace.of(side, tank.getFluid()));
                if (receiver == null || receiver == lane.endpoint) return;
                int pressure = tank.getPressure();
                long offer = Math.min(tank.getFill(), receiver.getReceiverSpeed(tank.getFluid(), pressure));
                long left = receiver.transferFluid(tank.getFluid(), DataComponentPatch.EMPTY, pressure, offer);
                if (offer - left > 0L) tank.drain((int) (offer - left), true);
            });
        }
    }
}
