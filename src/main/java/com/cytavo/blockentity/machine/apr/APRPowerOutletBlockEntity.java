/*
 * Energy source placed five blocks below an APR core. Each server tick it copies the core's power
 * output into its own buffer, or zero when the core is missing or not operational. It then offers
 * that power directly to a receiver found below through a lazily created lookup cache. It accepts
 * no energy, and its max power equals its current power, so the network can only drain it.
 */
package com.cytavo.blockentity.machine.apr;

import com.hbm.api.energymk2.EnergyCaps;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.PowerNetwork;
import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.GraphResident;
import com.hbm.capability.ContractLink;
import com.hbm.platform.BlockLookupCache;
import com.hbm.platform.Caps;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Power interface five blocks below the core; pushes the core's output into the
 * receiver directly beneath, queried on its UP face.
 */
public final class APRPowerOutletBlockEntity extends BlockEntity implements BlockEntityTicks, EnergyHandler, GraphResident {

	private final ContractLink<APRCoreBlockEntity> core = new ContractLink<>((l, p) -> {
		BlockEntity be = ChunkUtil.blockEntityIfLoaded(l, p);
		return be instanceof APRCoreBlockEntity c ? c : null;
	});
	private final BlockPos corePosition;
	private final BlockPos outputPosition;
	private final ArrayList<EnergyHandler> flush = new ArrayList<>(1);
	@Nullable private BlockLookupCache<EnergyHandler> receiver;
	private long power;

	public APRPowerOutletBlockEntity(BlockPos pos, BlockState state) {
		this(CursedBlockEntities.APR_OUTLET.get(), pos, state);
	}

	public APRPowerOutletBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
		// Both positions are fixed at construction; the core offset matches the OUTLET role that
		// APRRequirements places at y -5.
		corePosition = pos.above(5);
		outputPosition = pos.below();
	}

	void refreshCore() {
		core.refresh(level, corePosition);
	}

	/**
	 * Clears the stored power as a side effect whenever the core is absent or not running.
	 */
	private boolean available() {
		APRCoreBlockEntity reactor = core.get(level, corePosition);
		if (reactor == null || !reactor.operational()) {
			power = 0;
			return false;
		}
		return true;
	}

	@Override
	public void tickServer() {
		ServerLevel serverLevel = (ServerLevel)level;
		APRCoreBlockEntity reactor = core.get(serverLevel, corePosition);
		power = reactor != null && reactor.operational() ? reactor.powerOutput() : 0;
		if (power <= 0) return;
		// Created on the first tick that has power to give, and kept for later ticks.
		if (receiver == null) receiver = Caps.createCache(EnergyCaps.RECEIVER, serverLevel, outputPosition, Direction.UP);
		EnergyHandler target = receiver.find();
		// Skips a missing receiver, this outlet itself, and receivers that refuse direct transfer.
		if (target == null || target == this || !target.canReceiveDirectly()) return;
		flush.add(target);
		// The one-element list is reused every tick; the finally block keeps it empty even if the
		// transfer throws.
		try {
			PowerNetwork.provideDirect(this, flush);
		} finally {
			flush.clear();
		}
	}

	@Override public long getPower() { return available() ? power : 0; }
	@Override public long getMaxPower() { return getPower(); }
	/**
	 * Can only lower the buffer: values are clamped to the range 0..power.
	 */
	@Override public void setPower(long amount) { power = Math.clamp(amount, 0, power); }
	@Override public long getReceiveRate() { return 0; }

	@Override
	public void onGraphLoad(ServerLevel level) {
		refreshCore();
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		core.release();
	}
}
