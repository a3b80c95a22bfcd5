// Stand-in for the host mod (com.hbm): com.hbm.capability.MachineEnergyHandler, written from the addon's callers.
package com.hbm.capability;

import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.api.energymk2.EnergyHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * A machine's HE buffer seen as a NeoForge energy handler (in FE, one FE = 4 HE) on one side: energy
 * goes in only where the machine receives ({@code receiver}) and out only where it provides
 * ({@code provider}), within their rates. Changes are journaled in the transaction; a committed
 * change marks the owner changed.
 */
public class MachineEnergyHandler implements net.neoforged.neoforge.transfer.energy.EnergyHandler {
    private final EnergyHandler handler;
    private final BlockEntity owner;
    private final @Nullable EnergyHandler receiver;
    private final @Nullable EnergyHandler provider;
    private final SnapshotJournal<Long> journal = new SnapshotJournal<>() {
        protected Long createSnapshot() {
            return handler.getPower();
        }

        protected void revertToSnapshot(Long snapshot) {
            handler.setPower(snapshot);
        }

        protected void onRootCommit(Long originalState) {
            if (handler.getPower() != originalState) {
                handler.onEnergyChanged();
                owner.setChanged();
            }
        }
    };

    public MachineEnergyHandler(EnergyHandler handler, BlockEntity owner, @Nullable EnergyHandler receiver,
                                @Nullable EnergyHandler provider, BlockPos pos, @Nullable Direction side) {
        this.handler = handler;
        this.owner = owner;
        this.receiver = receiver;
        this.provider = provider;
    }

    public long getAmountAsLong() {
        return EnergyConversion.feFromHe(handler.getPower());
    }

    public long getCapacityAsLong() {
        return EnergyConversion.feFromHe(handler.getMaxPower());
    }

    public int insert(int amount, TransactionContext transaction) {
        if (receiver == null || amount <= 0 || !receiver.canReceiveDirectly()) return 0;
        long room = Math.min(receiver.getMaxPower() - receiver.getPower(), receiver.getReceiveRate());
        int accepted = (int) Math.min(amount, EnergyConversion.feFromHe(Math.max(0L, room)));
        if (accepted <= 0) return 0;
        journal.updateSnapshots(transaction);
        receiver.setPower(receiver.getPower() + EnergyConversion.heFromFe(accepted));
        return accepted;
    }

    public int extract(int amount, TransactionContext transaction) {
        if (provider == null || amount <= 0) return 0;
        long available = Math.min(provider.getPower(), provider.getSendRate());
        int taken = (int) Math.min(amount, EnergyConversion.feFromHe(Math.max(0L, available)));
        if (taken <= 0) return 0;
        journal.updateSnapshots(transaction);
        provider.setPower(provider.getPower() - EnergyConversion.heFromFe(taken));
        return taken;
    }
}
