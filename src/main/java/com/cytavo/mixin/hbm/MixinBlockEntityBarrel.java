/*
 * Adds a control endpoint and a charged graph node to the fluid barrel block entity. Control
 * events can set the transfer mode, and queries report the tank fill, its capacity and the mode
 * code. While the barrel is in BUFFER mode with a declared fluid, refreshChargedBridge publishes
 * it as a machine node in AmatGraph, using a mask of the faces that output that fluid. Graph load,
 * graph detach and mode changes each re-run refreshChargedBridge or cytavo$detach. The first
 * publication may grant a credit that consumeCredit later spends, and the credit and published
 * flag persist through saves. Fluid-graph face selection and arm contact are narrowed through
 * CursedBarrelFaces.
 */
package com.cytavo.mixin.hbm;

import com.hbm.api.fluidmk2.FluidFace;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity;
import com.hbm.blockentity.machine.storage.TransferMode;
import com.hbm.capability.MachineCaps;
import com.hbm.capability.NtmCapabilities;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.uninos.graph.PhysicalGraph;
import com.cytavo.blockentity.network.AmatGraph;
import com.cytavo.blockentity.network.AmatTankBridge;
import com.cytavo.blockentity.network.CursedBarrelFaces;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.endpoint.CEControlQueries;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value=FluidBarrelBlockEntity.class, remap = false)
abstract class MixinBlockEntityBarrel extends MachineBlockEntity implements BlockEntityControllable, AmatTankBridge {
	@Override
	public List<String> getInEvents() {
		return List.of("setIOMode");
	}
	@Override
	public void receiveEvent(BlockPos from, ControlEvent e) {
		if (e.name.equals("setIOMode"))
			((FluidBarrelBlockEntity)(Object)this).setMode(TransferMode.of((int)Math.clamp(CEControlQueries.number(e, ControlEvents.MODE), 0.0F, 3.0F)));
	}
	@Override
	public Map<String, DataValue> getQueryData() {
		FluidBarrelBlockEntity thiz = (FluidBarrelBlockEntity)(Object)this;
		return Map.of(
				"fill",new DataValueFloat(thiz.tank.getFill()),
				"maxFill",new DataValueFloat(thiz.tank.getMaxFill()),
				"ioMode",new DataValueFloat(thiz.getMode().code())
		);
	}
	@Shadow public abstract TransferMode getMode();
	protected MixinBlockEntityBarrel(BlockEntityType<?> type,BlockPos worldPos,BlockState blockState,int slots) { super(type,worldPos,blockState,slots); }
	@Shadow @Final public FluidTankNTM tank;
	/**
	 * Balance spent through consumeCredit; the debit check and the load check keep it from going
	 * negative.
	 */
	@Unique private long cytavo$credit;
	/**
	 * The published flag marks that the one-time grant was decided; attached, type and mask cache
	 * what was last added to the graph.
	 */
	@Unique private boolean cytavo$published;
	@Unique private boolean cytavo$attached;
	@Unique private @Nullable Fluid cytavo$type;
	@Unique private int cytavo$mask;
	@Override public long credit() { return cytavo$credit; }
	@Override public void consumeCredit(long amount) {
		// A negative debit or a debit above the balance throws, and a zero debit returns without
		// marking the entity changed.
		if (amount<0L || amount>cytavo$credit) throw new IllegalArgumentException("Invalid charged-barrel debit");
		if (amount==0L) return;
		cytavo$credit -= amount;
		markChanged();
	}
	@Inject(method = "onGraphLoad", at = @At("RETURN"))
	private void cytavo$publishCharged(ServerLevel level, CallbackInfo ci) {
		refreshChargedBridge(level);
		// Owners are invalidated even when the refresh returned early because nothing changed.
		cytavo$invalidateOwners(level);
	}
	@Inject(method = "onGraphDetach", at = @At("RETURN"))
	private void cytavo$retireCharged(ServerLevel level, CallbackInfo ci) {
		cytavo$detach(level);
	}
	@Inject(method = "setMode", at = @At("RETURN"))
	private void cytavo$modeChanged(TransferMode mode, CallbackInfo ci) {
		if (level instanceof ServerLevel server) refreshChargedBridge(server);
	}
	@Override
	public void setRemoved() {
		// Owners are invalidated before super.setRemoved runs, and only on the server.
		if (level instanceof ServerLevel server) cytavo$invalidateOwners(server);
		super.setRemoved();
	}
	@Override
	public void refreshChargedBridge(ServerLevel level) {
		Fluid fluid = tank.getDeclaredFluid();
		long pos = worldPosition.asLong();
		var graph = AmatGraph.TYPE.loaded(level);
		// Any mode other than BUFFER, or an empty or missing fluid, removes the node and clears
		// the cache.
		if (getMode()!=TransferMode.BUFFER || fluid==null || fluid== Fluids.EMPTY) {
			cytavo$detach(level);
			return;
		}
		// bit per direction ordinal for every face that outputs this fluid
		int mask = 0;
		// If only DOWN (ordinal 0) and UP (ordinal 1) output the fluid, the mask is 0b11, which is
		// 3.
		for (var side : Direction.VALUES)
			if (MachineCaps.accepts(this,FluidFace.of(side,fluid),NtmCapabilities.CapRole.FLUID_OUT))
				mask |= 1<<side.ordinal();
		// Same fluid and same faces while attached means the graph node is already correct.
		if (cytavo$attached && fluid==cytavo$type && mask==cytavo$mask) return;
		try (var ignored = PhysicalGraph.begin(level)) {
			cytavo$detach(level);
			// The graph is fetched with get here because loaded can return null, as cytavo$detach
			// checks.
			graph = AmatGraph.get(level);
			PipeData data = new PipeData(fluid);
			boolean alone = true;
			for (var side : Direction.VALUES) {
				if ((mask & (1<<side.ordinal()))==0) continue;
				long adjacent = worldPosition.relative(side).asLong();
				// A neighbour counts only if it carries equal PipeData and is open on the face
				// that points back at this barrel.
				if (data.equals(graph.dataAt(adjacent)) && graph.isOpenAt(adjacent,side.getOpposite()))
					alone = false;
			}
			// first publication grants credit only when no matching open neighbour exists
			if (!cytavo$published) {
				cytavo$published = true;
				// A lone barrel gets 1000. Otherwise the credit keeps its loaded value, zero by
				// default, and the grant is never offered again.
				if (alone) cytavo$credit = 1000L;
				markChanged();
			}
			graph.addMachineNode(pos,data,mask,true);
			cytavo$attached = true;
			cytavo$type = fluid;
			cytavo$mask = mask;
			cytavo$invalidateOwners(level);
		}
	}
	@Unique
	private void cytavo$detach(ServerLevel level) {
		var graph = AmatGraph.TYPE.loaded(level);
		if (graph!=null) {
			cytavo$invalidateOwners(level);
			var node = graph.getNode(worldPosition.asLong());
			// Only a machine-owned node at this position is removed, so any other node there
			// stays.
			if (node!=null && node.machineOwned)
				graph.removeNode(worldPosition.asLong());
		}
		// The cache is cleared even when no graph is loaded, so the next refresh rebuilds the
		// node.
		cytavo$attached = false;
		cytavo$type = null;
		cytavo$mask = 0;
	}
	@Unique
	private void cytavo$invalidateOwners(ServerLevel level) {
		var graph = AmatGraph.TYPE.loaded(level);
		if (graph==null) return;
		var network = graph.networkAt(worldPosition.asLong());
		// Clears the attachment of the network that contains this position; it does nothing if the
		// graph is unloaded or no network is found.
		if (network!=null) network.attachment = null;
	}
	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void cytavo$saveCharge(ValueOutput out, CallbackInfo ci) {
		out.putLong("cytavoAmatCredit",cytavo$credit);
		out.putBoolean("cytavoAmatPublished",cytavo$published);
	}
	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void cytavo$loadCharge(ValueInput in, CallbackInfo ci) {
		cytavo$credit = in.getLongOr("cytavoAmatCredit",0L);
		// Saves without the flag count as already published, so they never get the grant, and
		// their missing credit loads as 0.
		cytavo$published = in.getBooleanOr("cytavoAmatPublished",true);
		if (cytavo$credit<0L) throw new IllegalArgumentException("Negative saved charged-barrel credit");
	}
	@ModifyConstant(method = "joinFluidGraph",constant = @Constant(intValue = 63))
	private int cytavo$bufferFaces(int original) {
		return CursedBarrelFaces.mask((FluidBarrelBlockEntity)(Object)this);
	}
	@ModifyExpressionValue(method = "arm",at = @At(value = "INVOKE",target = "Lcom/hbm/uninos/graph/PhysicalGraph;fluidContact(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/Direction;Lnet/minecraft/world/level/material/Fluid;)Z"))
	private boolean cytavo$ownArmFace(boolean original,@Local(argsOnly = true)Direction side) {
		// Contact holds only if both the original check and CursedBarrelFaces.contact accept this
		// side.
		return original && CursedBarrelFaces.contact((FluidBarrelBlockEntity)(Object)this,side);
	}
}
