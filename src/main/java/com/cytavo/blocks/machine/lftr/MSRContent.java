/*
 * Registers the FF contract and graph types and exposes the plug and ejector tanks as tagged-fluid
 * capabilities. It then places the MSR blocks into the machines creative tab in a fixed order.
 */
package com.cytavo.blocks.machine.lftr;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blockentity.machine.lftr.MSREjectorBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSRPlugBlockEntity;
import com.cytavo.blockentity.network.FFContracts;
import com.cytavo.blockentity.network.FFGraph;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class MSRContent {
    private MSRContent() {}
    public static void register() {
        FFContracts.register();
        FFGraph.register();
        // The plug's native store is returned only for sides that canConnectFF accepts. Returning
        // null leaves that side with no fluid capability. The ejector provider below follows the
        // same rule.
        CursedTaggedFluidCapabilities.registerProvider(CursedBlocks.MSR_PLUG, ((level, position, state, blockEntity, side) ->
                blockEntity instanceof MSRPlugBlockEntity plug && plug.canConnectFF(side) ? plug.nativeStore() : null));
        CursedTaggedFluidCapabilities.registerProvider(CursedBlocks.MSR_EJECTOR, ((level, position, state, blockEntity, side) ->
                blockEntity instanceof MSREjectorBlockEntity ejector && ejector.canConnectFF(side) ? ejector.nativeStore() : null));
        // Add blocks to creative tab!
        Identifier lastId = Identifier.parse("cytavo:salt_separator");
        // Each block is inserted after the id of the one before it, starting after
        // cytavo:salt_separator. Updating lastId at the end of each pass chains the entries, so
        // the tab shows them in this list's order.
        for (Reg.Handle<? extends Block> msrBlock : List.of(
                CursedBlocks.MSR_ELEMENT,
                CursedBlocks.MSR_PLUG,
                CursedBlocks.MSR_CONTROL,
                CursedBlocks.MSR_CONTROL_EXTENSION,
                CursedBlocks.MSR_ARBITRARY,
                CursedBlocks.MSR_EJECTOR,
                CursedBlocks.LWR_REFLECTOR
        )) {
            CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, lastId
                    , () -> new ItemStack(msrBlock.get())
            );
            lastId = msrBlock.id();
        }
    }
}
