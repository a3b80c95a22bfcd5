// Stand-in for the host mod (com.hbm): com.hbm.platform.FabricTrEnergyOutbound, written from the addon's callers.
package com.hbm.platform;

import net.minecraft.world.level.block.entity.BlockEntityType;

import team.reborn.energy.api.EnergyStorage;

/** Fabric: exposes machine block entities as Team Reborn energy storages. */
public final class FabricTrEnergyOutbound {
    private FabricTrEnergyOutbound() {
    }

    /** Block entities of the type that are energy storages themselves are exposed on every face. */
    public static void registerMachineType(BlockEntityType<?> type) {
        Caps.registerForBlockEntity(EnergyStorage.SIDED,
                (blockEntity, side) -> blockEntity instanceof EnergyStorage storage ? storage : null, type);
    }
}
