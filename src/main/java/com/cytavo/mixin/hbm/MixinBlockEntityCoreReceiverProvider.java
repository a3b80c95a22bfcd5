/*
 * Runs at the head of the receiver's server tick. When DFC mode is on and the level is a server
 * level, it finds the front face from the aim target. It then offers the pending joules through
 * tryProvideSPK to the other five neighbours, in Direction.VALUES order. The network reads
 * getSendable to learn how much may leave, and it gates on the same enabled flag as the tick.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.machine.dfc.DfcTarget;
import com.cytavo.blockentity.network.SPKProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The DFC receiver as the SPK network's provider: before its own tick turns the SPK it absorbed
 * into HE, it offers that SPK to the SPK cables on every side but the front. Its stored SPK
 * (getSPK/setSPK, the pending joules) comes from MixinBlockEntityCoreReceiver; the lower priority
 * runs this offer ahead of that mixin's tick, which cancels the rest of the method.
 */
@Mixin(value = DfcReceiverBlockEntity.class, remap = false, priority = 900)
abstract class MixinBlockEntityCoreReceiverProvider extends MachineBlockEntity implements SPKProvider {
	/**
	 * Only satisfies the compiler for the MachineBlockEntity superclass; Mixin does not run a
	 * mixin's constructor.
	 */
	protected MixinBlockEntityCoreReceiverProvider(BlockEntityType<?> type,BlockPos pos,BlockState state,int inventorySize) {
		super(type,pos,state,inventorySize);
	}

	@Shadow public long joules;

	@Inject(method = "tickServer", at = @At("HEAD"))
	private void cytavo$provideSPK(CallbackInfo ci) {
		if (!DfcRuntimeData.enabled() || !(this.level instanceof ServerLevel server)) return;
		Direction front = DfcAiming.front(this.worldPosition,((DfcTarget)this).dfc$target());
		// joules is checked again before each side, so once one neighbour has taken everything the
		// remaining sides are not offered anything.
		for (Direction side : Direction.VALUES)
			if (side != front && this.joules > 0L) this.tryProvideSPK(server,this.worldPosition.relative(side),side,false);
	}

	/** All pending SPK may leave while DFC is enabled. */
	@Override
	public long getSendable() {
		return DfcRuntimeData.enabled() ? this.joules : 0L;
	}
}
