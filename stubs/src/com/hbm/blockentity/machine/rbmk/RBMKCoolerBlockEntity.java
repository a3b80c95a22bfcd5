// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKCoolerBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A cooler column: each mB of cold coolant takes one degree out of the column and goes to the product tank. Sync unit 5 is the tanks. */
public class RBMKCoolerBlockEntity extends RBMKBaseBlockEntity {
    public final FluidTankNTM coolant = new FluidTankNTM(NTMFluids.CRYOGEL, 8_000);
    public final FluidTankNTM product = new FluidTankNTM(NTMFluids.CRYOGEL, 8_000);

    public RBMKCoolerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RBMK_COOLER.get(), pos, state, 0);
        coolant.bindOwner(this);
        product.bindOwner(this);
    }

    public RBMKColumnType columnType() {
        return RBMKColumnType.COOLER;
    }

    public void tickServer() {
        int before = coolant.getFill() + product.getFill();
        if (heat > 20D && coolant.getFill() > 0) {
            int used = (int) Math.min(coolant.getFill(), Math.min(heat - 20D, product.getMaxFill() - product.getFill()));
            if (used > 0) {
                if (product.getFill() == 0) product.setTankType(coolant.getTankType());
                coolant.drain(used, true);
                product.fill(coolant.getFluid(), used, true);
                heat -= used;
            }
        }
        if (before != coolant.getFill() + product.getFill()) {
            markChanged();
            syncUnitsChanged(1, 1L << 5);
        }
        super.tickServer();
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        coolant.serialize(output.child("coolant"));
        product.serialize(output.child("product"));
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("coolant").ifPresent(coolant::deserialize);
        input.child("product").ifPresent(product::deserialize);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | (1L << 5);
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 5) {
            coolant.packetSerialize(buf);
            product.packetSerialize(buf);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 5) {
            coolant.packetDeserialize(buf);
            product.packetDeserialize(buf);
        } else super.readSyncUnit(unit, buf);
    }
}
