// Stand-in for the host mod (com.hbm): com.hbm.capability.NtmCapabilities, written from the addon's callers.
package com.hbm.capability;

import com.hbm.api.energymk2.EnergyCaps;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.fluidmk2.FluidCaps;
import com.hbm.api.fluidmk2.FluidFace;
import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.ModBlocks;
import com.hbm.capability.port.CapabilityPortProvider;
import com.hbm.capability.port.PortDomain;
import com.hbm.platform.Caps;
import com.hbm.platform.FabricFluidOutbound;
import com.hbm.platform.FabricTrEnergyOutbound;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jspecify.annotations.Nullable;

/** The host's capability roles, and the declaration of its capabilities and contracts. */
public final class NtmCapabilities {
    public enum CapRole {
        POWER_IN(1),
        POWER_OUT(1),
        FLUID_IN(2),
        FLUID_OUT(2);

        /** The plane of passive (non-port) faces that serve the role: 1 power, 2 fluid. */
        public final int passivePlane;

        CapRole(int passivePlane) {
            this.passivePlane = passivePlane;
        }
    }

    private static boolean declared;
    /** NeoForge: the machine blocks and block entity types declareAll offers to the loader's capabilities too. */
    private static final List<Block> fluidBlocks = new ArrayList<>();
    private static final List<Block> energyBlocks = new ArrayList<>();
    private static final List<BlockEntityType<?>> energyTypes = new ArrayList<>();

    /** Queues the type's block entities as fluid receiver / provider on the faces its block offers. */
    private static <B extends BlockEntity> void fluid(Reg.BeHandle<B> type) {
        Caps.pending.add(new Caps.Registration(FluidCaps.RECEIVER, type, (B be, FluidFace face) -> fluidHandler(be, face, CapRole.FLUID_IN)));
        Caps.pending.add(new Caps.Registration(FluidCaps.PROVIDER, type, (B be, FluidFace face) -> fluidHandler(be, face, CapRole.FLUID_OUT)));
    }

    /**
     * On a face the block offers the role: a port provider's FLUID port for the side where it has
     * one, else the block entity itself. Block entity providers are asked at the block entity's own
     * position (cells have none), so the port's cell offset is zero.
     */
    private static @Nullable FluidHandler fluidHandler(BlockEntity be, FluidFace face, CapRole role) {
        if (!MachineCaps.accepts(be, face, role)) return null;
        if (be instanceof CapabilityPortProvider ports && face.side() != null
                && ports.portAccess(PortDomain.FLUID, BlockPos.ZERO, face.side()) instanceof FluidHandler port) return port;
        return be instanceof FluidHandler handler ? handler : null;
    }

    /** Queues the type's block entities as energy receiver / provider on the sides its block offers. */
    private static <B extends BlockEntity> void energy(Reg.BeHandle<B> type) {
        Caps.pending.add(new Caps.Registration(EnergyCaps.RECEIVER, type, (B be, Direction side) ->
                be instanceof EnergyHandler handler && MachineCaps.accepts(be, side, CapRole.POWER_IN) ? handler : null));
        Caps.pending.add(new Caps.Registration(EnergyCaps.PROVIDER, type, (B be, Direction side) ->
                be instanceof EnergyHandler handler && MachineCaps.accepts(be, side, CapRole.POWER_OUT) ? handler : null));
    }

    private NtmCapabilities() {
    }

    /**
     * Declares the capabilities of every host block and of every addon CapabilityBlock (queued on
     * Caps.pending; the host's registration runs this before Caps.registerPending), then registers
     * the contracts for them.
     */
    public static synchronized void declareAll(boolean putaStyle) {
        if (declared) return;
        declared = true;
        fluid(ModBlockEntities.BARREL);
        fluid(ModBlockEntities.FLUID_TANK);
        fluid(ModBlockEntities.CORE_EMITTER);
        fluid(ModBlockEntities.CORE_RECEIVER);
        fluid(ModBlockEntities.CORE_INJECTOR);
        fluid(ModBlockEntities.ZIRNOX);
        fluid(ModBlockEntities.CHEMICAL_PLANT);
        energy(ModBlockEntities.CORE_EMITTER);
        energy(ModBlockEntities.CORE_RECEIVER);
        energy(ModBlockEntities.CORE_STABILIZER);
        energy(ModBlockEntities.CHEMICAL_PLANT);
        energy(ModBlockEntities.ARC_WELDER);
        // The addons' capability blocks: the roles each declares in caps() (once per block entity
        // type), then its extra capabilities.
        Set<Reg.BeHandle<?>> types = new HashSet<>();
        // The contracts cover the host's blocks and every addon block as well.
        List<RegistryHandle<? extends Block>> handles = new ArrayList<>(ModBlocks.all());
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (!id.getNamespace().equals("hbm") && !id.getNamespace().equals("minecraft")) handles.add(RegistryHandle.bound(id, block));
            if (id.getNamespace().equals("hbm") || !(block instanceof CapabilityBlock capabilities)) continue;
            MachineCaps caps = capabilities.caps();
            if (caps.type() != null && types.add(caps.type())) {
                if (caps.offers(CapRole.POWER_IN) || caps.offers(CapRole.POWER_OUT)) {
                    energy(caps.type());
                    // An energy machine's block entities are also offered to Team Reborn's energy API.
                    FabricTrEnergyOutbound.registerMachineType(caps.type().get());
                    energyTypes.add(caps.type().get());
                }
                if (caps.offers(CapRole.FLUID_IN) || caps.offers(CapRole.FLUID_OUT)) fluid(caps.type());
            }
            // A fluid machine's faces are also offered to the transfer API.
            if (caps.offers(CapRole.FLUID_IN) || caps.offers(CapRole.FLUID_OUT)) {
                FabricFluidOutbound.register(block);
                fluidBlocks.add(block);
            }
            if (caps.offers(CapRole.POWER_IN) || caps.offers(CapRole.POWER_OUT)) energyBlocks.add(block);
            capabilities.declareExtraCaps(RegistryHandle.bound(id, block));
        }
        NtmContracts.registerAll(handles);
    }

    /**
     * NeoForge: registers the capabilities of one mod's machines (declared by declareAll) on its
     * RegisterCapabilitiesEvent: fluid on the blocks, energy on the blocks and the block entity types.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event, String namespace) {
        Block[] fluid = ofMod(fluidBlocks, namespace);
        if (fluid.length > 0) Caps.registerFluidBlocks(event, fluid);
        Block[] energy = ofMod(energyBlocks, namespace);
        if (energy.length > 0) Caps.registerBlock(event, Capabilities.Energy.BLOCK, (level, pos, state, blockEntity, side) ->
                blockEntity instanceof net.neoforged.neoforge.transfer.energy.EnergyHandler handler ? handler : null, energy);
        for (BlockEntityType<?> type : energyTypes)
            if (BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).getNamespace().equals(namespace)) Caps.registerEnergy0(event, type);
    }

    private static Block[] ofMod(List<Block> blocks, String namespace) {
        return blocks.stream().filter(block -> BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals(namespace)).toArray(Block[]::new);
    }
}
