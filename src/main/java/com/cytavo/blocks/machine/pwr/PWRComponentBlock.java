/*
 * Base block for reactor parts that own a PWRComponentBlockEntity. It exposes the entity's fluid
 * port as an output capability, and as an input as well when receivesFluids is true. It forwards
 * block-entity load and removal to the entity. Placement, removal and neighbour changes on the
 * server mark the position in the level's geometry index, if there is one, then make the entity
 * recompute its geometry and diagnose at once. The look overlay shows the entity's status.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.api.fluidmk2.FluidCaps;
import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.capability.NtmCapabilities;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.interfaces.injected.BlockEntityLifecycle;
import com.hbm.platform.Caps;
import com.hbm.registration.RegistryHandle;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.pwr.PWRComponentBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRGeometryIndex;
import com.cytavo.blockentity.machine.pwr.PWRPart;
import com.cytavo.capability.OwnedFluidPort;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

public abstract class PWRComponentBlock extends Block implements TickingEntityBlock, PWRPart, BlockEntityLifecycle, CapabilityBlock, LookOverlayProvider {
    protected PWRComponentBlock(Properties properties) {
        super(properties);
    }

    /**
     * Subclasses return true to gain fluid input. caps and declareExtraCaps both read this value,
     * so the two stay in agreement.
     */
    protected boolean receivesFluids() {
        return false;
    }

    protected OwnedFluidPort fluidPort(PWRComponentBlockEntity part) {
        return part.port();
    }

    @Override
    public MachineCaps caps() {
        // Fluid output is declared for every component. Input is added on top only for receivers.
        MachineCaps caps = MachineCaps.blockKeyed().fluidOut().selfProvided();
        return receivesFluids() ? caps.fluidIn() : caps;
    }

    @Override
    public void declareExtraCaps(RegistryHandle<? extends Block> self) {
        // The lookup returns null for any block entity that is not a PWRComponentBlockEntity.
        // Otherwise it wraps the part's port in the FLUID_OUT role, or in FLUID_IN for the
        // receiver registration below.
        Caps.pendingBlocks.add(new Caps.BlockRegistration(
                FluidCaps.PROVIDER,self,(level,position,state,entity,side) -> entity instanceof PWRComponentBlockEntity part ? fluidPort(part).as(FluidHandler.class,NtmCapabilities.CapRole.FLUID_OUT) : null));
        if (receivesFluids()) Caps.pendingBlocks.add(new Caps.BlockRegistration(
                FluidCaps.RECEIVER,self,(level,position,state,entity,side) -> entity instanceof PWRComponentBlockEntity part ? fluidPort(part).as(FluidHandler.class,NtmCapabilities.CapRole.FLUID_IN) : null));
    }

    @Override
    public void hbm$blockEntityLoaded(ServerLevel level,BlockEntity entity) {
        ((PWRComponentBlockEntity)entity).loaded();
    }

    @Override
    public void hbm$blockEntityRemoved(ServerLevel level,BlockEntity entity) {
        ((PWRComponentBlockEntity)entity).removed();
    }

    /**
     * Does nothing on the client. The geometry index is optional, but the loaded entity is updated
     * whether or not an index exists.
     */
    private void changed(Level level,BlockPos position) {
        if (!(level instanceof ServerLevel server)) return;
        PWRGeometryIndex geometry = server.cytavo$pwrGeometryIfPresent();
        if (geometry != null) geometry.changed(position);
        if (ChunkUtil.blockEntityIfLoaded(level,position) instanceof PWRComponentBlockEntity part) {
            part.geometryChanged();
            part.diagnoseNow();
        }
    }

    @Override
    protected void onPlace(BlockState state,Level level,BlockPos position,BlockState oldState,boolean movedByPiston) {
        super.onPlace(state,level,position,oldState,movedByPiston);
        // A replacement by the same block, such as a change to the STACKED state alone, is not
        // treated as a geometry change.
        if (!oldState.is(this)) changed(level,position);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state,ServerLevel level,BlockPos position,boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state,level,position,movedByPiston);
        changed(level,position);
    }

    @Override
    protected void neighborChanged(BlockState state,Level level,BlockPos position,Block neighborBlock,@Nullable Orientation orientation,boolean movedByPiston) {
        super.neighborChanged(state,level,position,neighborBlock,orientation,movedByPiston);
        changed(level,position);
    }

    @Override
    public void buildLookOverlay(Level level,BlockPos position,LookOverlay info) {
        // Green title. The status and drain rows appear only when the block entity is loaded, and
        // the drain row only when rescue is available.
        info.title(getName(),0x55FF55,0x153F15);
        if (ChunkUtil.blockEntityIfLoaded(level,position) instanceof PWRComponentBlockEntity part) {
            info.row(part.statusText());
            if (part.rescueAvailable()) info.row(Component.translatable("cytavo.pwr.recovery.drain"),0xFFAA00);
        }
    }
}
