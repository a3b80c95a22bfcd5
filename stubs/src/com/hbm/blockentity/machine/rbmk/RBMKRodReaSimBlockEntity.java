// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKRodReaSimBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.hbm.blocks.ModBlockEntities;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A fuel column of the simulated reactor: flux leaves as rays in any horizontal direction, and
 * each ray gives its flux to the first rod it passes through.
 */
public class RBMKRodReaSimBlockEntity extends RBMKRodBlockEntity {
    public static final int RAY_RANGE = 5;

    private final ArrayDeque<RealerSimRay> rays = new ArrayDeque<>();

    /** A ray of flux from the source column, in a direction, with a ratio of fast to slow flux. */
    public static class RealerSimRay {
        public final RBMKRodReaSimBlockEntity source;
        public final Vec3 direction;
        public final double flux;
        public final double fluxRatio;

        public RealerSimRay(RBMKRodReaSimBlockEntity source, Vec3 direction, double flux, double fluxRatio) {
            this.source = source;
            this.direction = direction;
            this.flux = flux;
            this.fluxRatio = fluxRatio;
        }
    }

    public RBMKRodReaSimBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.RBMK_ROD_REASIM.get(), pos, state);
    }

    protected RBMKRodReaSimBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public RBMKColumnType columnType() {
        return RBMKColumnType.FUEL_SIM;
    }

    /** Sends a ray out on this tick. */
    protected void queue(RealerSimRay ray) {
        rays.add(ray);
    }

    protected void spreadFlux(double flux) {
        spreadFlux(flux, 0.5D);
    }

    /** Sends the flux out as one ray in a random horizontal direction, with the given fast-to-slow ratio. */
    public void spreadFlux(double flux, double fluxRatio) {
        double angle = level.getRandom().nextDouble() * Math.PI * 2D;
        queue(new RealerSimRay(this, new Vec3(Math.cos(angle), 0D, Math.sin(angle)), flux, fluxRatio));
    }

    public void tickServer() {
        super.tickServer();
        while (!rays.isEmpty()) trace(rays.poll());
    }

    private void trace(RealerSimRay ray) {
        Vec3 start = Vec3.atCenterOf(worldPosition);
        BlockPos last = worldPosition;
        for (double step = 0.5D; step <= RAY_RANGE; step += 0.5D) {
            BlockPos at = BlockPos.containing(start.add(ray.direction.scale(step)));
            if (at.equals(last)) continue;
            last = at;
            if (level.getBlockEntity(at) instanceof RBMKRodBlockEntity rod) {
                rod.receiveFlux(ray.flux);
                return;
            }
        }
    }
}
