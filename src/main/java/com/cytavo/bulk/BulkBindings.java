/*
 * Maps every class this module publishes to a numeric kind and routes each bulk hook for a kind to
 * the interface methods that class provides. The kind is the position of the class in types():
 * indices 0 to 23 are block-entity classes, used only by the inventory and drop hooks, and indices
 * 24 to 82 are block classes, used by the relevance, cell, capture and publish hooks. Each switch
 * is keyed by those positions, so the array order and every case list must stay in step. Any kind
 * without a case falls through to the default methods of the interface being implemented.
 */
package com.cytavo.bulk;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.AssembledMembers;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.PhysicalConnector;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Cytavo-side {@link com.hbm.world.bulk.BulkBindings}: every published class, and
 * which of those are relevant, dispatched to the class's own interfaces
 * (MultiblockCoreBlock, TickingEntityBlock, CapabilityBlock, PhysicalConnector).
 *
 * A kind is the index of a class in {@link #types()}.
 */
public final class BulkBindings implements com.hbm.world.bulk.BulkBindings {

	/**
	 * Builds a fresh 83-entry array on each call. Inserting, removing or reordering an entry
	 * shifts every later kind, so every case list in the switches below must be renumbered with
	 * it. For example, AmatPipeBlock sits at 71, the only kind with fluid capture.
	 */
	public Class<?>[] types() {
		return new Class<?>[] {
				com.cytavo.blockentity.CursedDoorBlockEntity.class,
				com.cytavo.blockentity.ReactorDoorBlockEntity.class,
				com.cytavo.blockentity.machine.CoolantHeatexBlockEntity.class,
				com.cytavo.blockentity.machine.HPBoilerBlockEntity.class,
				com.cytavo.blockentity.machine.RTGBlastFurnaceBlockEntity.class,
				com.cytavo.blockentity.machine.RTGHeaterBlockEntity.class,
				com.cytavo.blockentity.machine.RegexFilterBlockEntity.class,
				com.cytavo.blockentity.machine.SlopBlockEntity.class,
				com.cytavo.blockentity.machine.SolBlasterBlockEntity.class,
				com.cytavo.blockentity.machine.WindTurbineBlockEntity.class,
				com.cytavo.blockentity.machine.ams.AMSBaseBlockEntity.class,
				com.cytavo.blockentity.machine.ams.AMSDriverBlockEntity.class,
				com.cytavo.blockentity.machine.apr.APRCoreBlockEntity.class,
				com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity.class,
				com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity.class,
				com.cytavo.blockentity.machine.dfc.CreativeEmitterBlockEntity.class,
				com.cytavo.blockentity.machine.dfc.DfcTargetMachine.class,
				com.cytavo.blockentity.machine.dfc.ReinforcedAbsorberBlockEntity.class,
				com.cytavo.blockentity.machine.elevator.ElevatorPulleyBlockEntity.class,
				com.cytavo.blockentity.machine.lftr.MixingVatBlockEntity.class,
				com.cytavo.blockentity.machine.lftr.SaltSeparatorBlockEntity.class,
				com.cytavo.blockentity.machine.rbmk.CursedRealerSimBlockEntity.class,
				com.cytavo.blockentity.machine.storage.BroofBlockEntity.class,
				com.cytavo.blockentity.machine.storage.FFTankBlockEntity.class,
				com.cytavo.blocks.generic.CursedDoorBlock.class,
				com.cytavo.blocks.generic.FluorescentLightBlock.class,
				com.cytavo.blocks.generic.LightEmitterBlock.class,
				com.cytavo.blocks.generic.ReactorDoorBlock.class,
				com.cytavo.blocks.machine.AmspBlock.class,
				com.cytavo.blocks.machine.ControlPanelBlock.class,
				com.cytavo.blocks.machine.CoolantHeatexBlock.class,
				com.cytavo.blocks.machine.HPBoilerBlock.class,
				com.cytavo.blocks.machine.MeteorDiverterBlock.class,
				com.cytavo.blocks.machine.RTGBlastFurnaceBlock.class,
				com.cytavo.blocks.machine.RTGHeaterBlock.class,
				com.cytavo.blocks.machine.RegexFilterBlock.class,
				com.cytavo.blocks.machine.SlopBlock.class,
				com.cytavo.blocks.machine.SolBlasterBlock.class,
				com.cytavo.blocks.machine.WindTurbineBlock.class,
				com.cytavo.blocks.machine.ams.AMSBaseBlock.class,
				com.cytavo.blocks.machine.ams.AMSBlock.class,
				com.cytavo.blocks.machine.ams.AMSDriverBlock.class,
				com.cytavo.blocks.machine.apr.APRCoreBlock.class,
				com.cytavo.blocks.machine.apr.APRFluidIOBlock.class,
				com.cytavo.blocks.machine.apr.APRPowerOutletBlock.class,
				com.cytavo.blocks.machine.dfc.DfcMachineBlock.class,
				com.cytavo.blocks.machine.elevator.ElevatorBufferBlock.class,
				com.cytavo.blocks.machine.elevator.ElevatorFloorBlock.class,
				com.cytavo.blocks.machine.elevator.ElevatorPulleyBlock.class,
				com.cytavo.blocks.machine.lftr.MSRArbitraryBlock.class,
				com.cytavo.blocks.machine.lftr.MSRBlock.class,
				com.cytavo.blocks.machine.lftr.MSRDirectionalBlock.class,
				com.cytavo.blocks.machine.lftr.MSRPlugBlock.class,
				com.cytavo.blocks.machine.lftr.MixingVatBlock.class,
				com.cytavo.blocks.machine.lftr.SaltSeparatorBlock.class,
				com.cytavo.blocks.machine.pwr.PWRColumnBlock.class,
				com.cytavo.blocks.machine.pwr.PWRComponentBlock.class,
				com.cytavo.blocks.machine.pwr.PWRControlBlock.class,
				com.cytavo.blocks.machine.pwr.PWRFuelBlock.class,
				com.cytavo.blocks.machine.pwr.PWRPeripheralBlock.class,
				com.cytavo.blocks.machine.pwr.PWRPortBlock.class,
				com.cytavo.blocks.machine.pwr.PWRTerminalBlock.class,
				com.cytavo.blocks.machine.rbmk.CursedRealerSimBlock.class,
				com.cytavo.blocks.machine.storage.BroofBlock.class,
				com.cytavo.blocks.machine.storage.FFTankBlock.class,
				com.cytavo.blocks.machine.storage.RackBlock.class,
				com.cytavo.blocks.machine.turbine.TurbineComponentBlock.class,
				com.cytavo.blocks.machine.turbine.TurbineCoreBlock.class,
				com.cytavo.blocks.machine.turbine.TurbineFluidPortBlock.class,
				com.cytavo.blocks.machine.turbine.TurbinePowerPortBlock.class,
				com.cytavo.blocks.network.AmatChargerBlock.class,
				com.cytavo.blocks.network.AmatPipeBlock.class,
				com.cytavo.blocks.network.ControlTorchBlock.class,
				com.cytavo.blocks.network.DuctEquipmentBlock.class,
				com.cytavo.blocks.network.DuctGaugeBlock.class,
				com.cytavo.blocks.network.DuctValveBlock.class,
				com.cytavo.blocks.network.FFConverterBlock.class,
				com.cytavo.blocks.network.FFFilterBlock.class,
				com.cytavo.blocks.network.FFPumpBlock.class,
				com.cytavo.blocks.network.FFUtilityBlock.class,
				com.cytavo.blocks.network.SPKCableBlock.class,
				com.cytavo.blocks.test.DebugFluidBlock.class,
				com.cytavo.blocks.test.DebugVoiderBlock.class,
		};
	}

	/**
	 * Reports whether a block state needs bulk handling by ORing the relevance checks of every
	 * interface its kind's class is routed to. A state whose block is not the class registered for
	 * that kind fails its cast with ClassCastException rather than returning false.
	 */
	@Override
	public boolean relevant(int kind, BlockState state) {
		switch (kind) {
			// Kinds 24, 27, 46, 47 and 66 are asked about core and ticking relevance, but not
			// capability. The |= operator does not short-circuit, so the ticking check still runs
			// after the core check has returned true.
			case 24,27,46,47,66 -> {
				boolean result = false;
				// The cast to MultiblockCoreBlock goes through Object, the same pattern every core
				// and FluidPipeBlock cast in this class uses.
				result |= ((MultiblockCoreBlock)(Object)state.getBlock()).bulkCoreRelevant(state);
				result |= ((TickingEntityBlock)state.getBlock()).bulkTickingRelevant(state);
				return result;
			}
			// Sixteen kinds combine all three of core, ticking and capability relevance. Kind 38,
			// WindTurbineBlock, is relevant if any one of the three calls returns true.
			case 25,30,31,34,37,38,39,40,41,42,48,53,54,62,67,68 -> {
				boolean result = false;
				result |= ((MultiblockCoreBlock)(Object)state.getBlock()).bulkCoreRelevant(state);
				result |= ((TickingEntityBlock)state.getBlock()).bulkTickingRelevant(state);
				result |= ((CapabilityBlock)state.getBlock()).bulkCapabilityRelevant(state);
				return result;
			}
			// Kind 26, LightEmitterBlock, is routed only to the assembled-member check and none of
			// the core, ticking or capability checks.
			case 26 -> {
				boolean result = false;
				result |= ((AssembledMembers.Member)state.getBlock()).bulkMemberRelevant(state);
				return result;
			}
			// Kinds 28 and 65 count only as multiblock cores. They still take part in cell,
			// capture and publish like every other core kind.
			case 28,65 -> {
				boolean result = false;
				result |= ((MultiblockCoreBlock)(Object)state.getBlock()).bulkCoreRelevant(state);
				return result;
			}
			// Ticking-only kinds, which include all four MSR block classes at 49 to 52.
			case 29,32,49,50,51,52,72,77,79,80 -> {
				boolean result = false;
				result |= ((TickingEntityBlock)state.getBlock()).bulkTickingRelevant(state);
				return result;
			}
			// Kinds checked for ticking and capability relevance but not as cores. Because they
			// are not cores, they are absent from the cell, capture and publish switches.
			case 33,35,36,43,44,45,55,56,57,58,59,60,61,69,70,76,78,81,82 -> {
				boolean result = false;
				result |= ((TickingEntityBlock)state.getBlock()).bulkTickingRelevant(state);
				result |= ((CapabilityBlock)state.getBlock()).bulkCapabilityRelevant(state);
				return result;
			}
			// Kinds 63 and 64 are cores with capabilities, but they are not checked for ticking
			// relevance.
			case 63,64 -> {
				boolean result = false;
				result |= ((MultiblockCoreBlock)(Object)state.getBlock()).bulkCoreRelevant(state);
				result |= ((CapabilityBlock)state.getBlock()).bulkCapabilityRelevant(state);
				return result;
			}
			// Network kinds 71 and 73 to 75 are checked for physical-connection and ticking
			// relevance. Of these, only 71 has a capture or publish route.
			case 71,73,74,75 -> {
				boolean result = false;
				result |= ((PhysicalConnector)state.getBlock()).bulkPhysicalRelevant(state);
				result |= ((TickingEntityBlock)state.getBlock()).bulkTickingRelevant(state);
				return result;
			}
			default -> {
				return com.hbm.world.bulk.BulkBindings.super.relevant(kind, state);
			}
		}
	}


	/**
	 * Asks whether a state is a snapshot cell. The case list is exactly the union of every
	 * relevance case that includes the core check, so cell, capture and publish cover the same 25
	 * core kinds.
	 */
	@Override
	public boolean cell(int kind,BlockState state) {
		switch (kind) {
			case 24,25,27,28,30,31,34,37,38,39,40,41,42,46,47,48,53,54,62,63,64,65,66,67,68 -> {
				boolean result = false;
				result |= ((MultiblockCoreBlock)(Object)state.getBlock()).bulkSnapshotCell(state);
				return result;
			}
			// The member counterpart of the core cell check, used only for kind 26.
			case 26 -> {
				boolean result = false;
				result |= ((AssembledMembers.Member)state.getBlock()).bulkMemberCell(state);
				return result;
			}
			default -> {
				return com.hbm.world.bulk.BulkBindings.super.cell(kind, state);
			}
		}
	}

	/**
	 * Returns the capture hook's result for core kinds and for the pipe kind. The state, the
	 * target tag and the position consumer are passed through unchanged.
	 */
	@Override
	public boolean capture(int kind,ServerLevel level, BlockPos pos, BlockState state, CompoundTag to,Consumer<BlockPos> out) {
		switch (kind) {
			case 24,25,27,28,30,31,34,37,38,39,40,41,42,46,47,48,53,54,62,63,64,65,66,67,68 -> {
				boolean c = false;
				// Wrapping a single call in c |= leaves the returned value unchanged, since false
				// OR x is x.
				c |= ((MultiblockCoreBlock)(Object)state.getBlock()).captureBulkCells(level, pos, state, to, out);
				return c;
			}
			// Kind 71 is AmatPipeBlock, which is cast to FluidPipeBlock for fluid capture. Any
			// other state passed with kind 71 throws ClassCastException.
			case 71 -> {
				boolean c = false;
				c |= ((FluidPipeBlock)(Object)state.getBlock()).captureBulkFluid(level, pos, state, to, out);
				return c;
			}
			default -> {
				return com.hbm.world.bulk.BulkBindings.super.capture(kind, level, pos, state, to, out);
			}
		}
	}

	/**
	 * Dispatches the publish step to the same kinds and the same classes as capture, passing the
	 * same tag.
	 */
	@Override
	public void blockPublished(int kind,ServerLevel level, BlockPos pos, BlockState state, CompoundTag tag) {
		switch (kind) {
			case 24,25,27,28,30,31,34,37,38,39,40,41,42,46,47,48,53,54,62,63,64,65,66,67,68 -> ((MultiblockCoreBlock)(Object)state.getBlock()).publishBulkCells(level, pos, state, tag);
			case 71 -> ((FluidPipeBlock)(Object)state.getBlock()).publishBulkFluid(level, pos, state, tag);
			default -> com.hbm.world.bulk.BulkBindings.super.blockPublished(kind, level, pos, state, tag);
		}
	}

	/**
	 * Only the block-entity kinds 0 to 23 are routed here, each cast to MachineBlockEntity. A
	 * block entity passed with a block kind goes to the interface default instead.
	 */
	@Override
	public void clearInventory(int kind, BlockEntity be) {
		switch (kind) {
			case 0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23 -> ((MachineBlockEntity)be).clearBulkInventory();
			default -> com.hbm.world.bulk.BulkBindings.super.clearInventory(kind, be);
		}
	}

	/**
	 * Uses the same kind range and cast as clearInventory, so a block entity handled by one is
	 * handled by the other.
	 */
	@Override
	public void forgetDrops(int kind, BlockEntity be) {
		switch (kind) {
			case 0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23 -> ((MachineBlockEntity)be).forgetBulkDrops();
			default -> com.hbm.world.bulk.BulkBindings.super.forgetDrops(kind, be);
		}
	}
}
