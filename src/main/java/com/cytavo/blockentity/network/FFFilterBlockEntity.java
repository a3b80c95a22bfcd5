/*
 * Moves one selected species of fluid from the FF provider behind the block to the FF receiver
 * ahead of it, along the block's facing. Lookup caches for both neighbours are rebuilt on graph
 * load and when the facing changes. On each server tick, if a fluid type is set, the provider's
 * sending tank and the receiver's receiving tank are fetched and handed to the species transfer.
 * Whether that path existed is kept in valid, which is synced to clients together with the filter
 * as sync unit 1.
 */
package com.cytavo.blockentity.network;

import com.hbm.interfaces.LookOverlay;
import com.hbm.platform.BlockLookupCache;
import com.cytavo.blockentity.machine.lftr.MSRFuel;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Moves only the selected species from the FF provider behind it
 * to the FF receiver ahead of it.
 */
public final class FFFilterBlockEntity extends FFUtilityBlockEntity {
	/**
	 * Defaults to u235, the same fallback used when saved data has no filter key.
	 */
	private MSRFuel filter = MSRFuel.u235;
	/**
	 * True when the last server tick found both neighbours and two distinct tanks; it drives the
	 * look overlay and is synced to clients.
	 */
	public boolean valid;
	private BlockLookupCache<FFProvider> providerBehind;
	private BlockLookupCache<FFReceiver> receiverAhead;

	public FFFilterBlockEntity(BlockPos position,BlockState state){
		super(CursedBlockEntities.FF_FILTER.get(),position,state);
	}

	public MSRFuel filter(){ return this.filter; }
	/**
	 * Behind is the side opposite the facing and ahead is the facing side, so transfer runs in the
	 * facing direction.
	 */
	private BlockPos behind(){ return this.worldPosition.relative(this.facing().getOpposite()); }
	private BlockPos ahead(){ return this.worldPosition.relative(this.facing()); }

	/**
	 * tickServer calls find on both caches, so they are expected to be resolved first, by
	 * onGraphLoad or onFacingChanged, and only on the server.
	 */
	public void refreshProviderBehind(){
		if(this.level instanceof ServerLevel server)
			this.providerBehind = FFContracts.PROVIDER.cacheAt(server,this.behind(),this.facing());
	}
	public void refreshReceiverAhead(){
		if(this.level instanceof ServerLevel server)
			this.receiverAhead = FFContracts.RECEIVER.cacheAt(server,this.ahead(),this.facing().getOpposite());
	}
	public void onGraphLoad(ServerLevel server){
		this.refreshProviderBehind();
		this.refreshReceiverAhead();
	}
	@Override protected void onFacingChanged(){
		this.refreshProviderBehind();
		this.refreshReceiverAhead();
	}
	public void filter(MSRFuel replacement){
		// changed(1) is only called on a real change, so choosing the species already selected
		// does nothing.
		if(this.filter != replacement){
			this.filter = replacement;
			this.changed(1);
		}
	}

	public void tickServer(){
		boolean accepted = false;
		if(this.fluidType() != Fluids.EMPTY){
			FFProvider provider = this.providerBehind.find();
			FFReceiver receiver = this.receiverAhead.find();
			if(provider != null && receiver != null){
				TaggedFluidTank sending = provider.sending(this.fluidType());
				// The receiver is probed with one unit of the fluid to find the tank it would
				// fill.
				TaggedFluidTank receiving = receiver.receiving(new TaggedFluidStack(this.fluidType(),1));
				// Requiring two different tanks keeps a block that is both provider and receiver
				// from moving fluid into itself.
				if(sending != null && receiving != null && sending != receiving){
					accepted = true;
					FFSpeciesTransfer.move(sending,receiving,this.filter.name());
				}
			}
		}
		// A sync is requested only when validity flips, not on every tick.
		if(this.valid != accepted){
			this.valid = accepted;
			this.syncUnitsChanged(-1,2L);
		}
		this.networkPackNTTracking();
	}

	@Override public void addLookInfo(LookOverlay info){
		info.row(Component.translatable("tile.ff_filter.filter",Component.translatable("tile.msr.fuel."+this.filter.name())),0xAAAAAA);
		info.row(Component.translatable("tile.ff_filter."+(this.valid?"valid":"invalid")),this.valid?0x55FF55:0xFF0000);
	}
	@Override protected void saveAdditional(ValueOutput out){
		super.saveAdditional(out);
		out.putString("filter",this.filter.name());
	}
	@Override protected void loadAdditional(ValueInput in){
		super.loadAdditional(in);
		this.filter = MSRFuel.valueOf(in.getStringOr("filter","u235"));
	}
	// Sync unit 1 (mask bit 2) carries validity and the selected filter.
	@Override public long syncUnitMask(){ return super.syncUnitMask() | 2L; }
	@Override public void writeSyncUnit(int unit,ByteBuf out){
		if(unit == 1){
			out.writeBoolean(this.valid);
			// The filter is sent as its ordinal in one byte, so both sides need the same MSRFuel
			// order, and readSyncUnit reads the fields in this same order.
			out.writeByte(this.filter.ordinal());
		} else super.writeSyncUnit(unit,out);
	}
	@Override public void readSyncUnit(int unit,ByteBuf in){
		if(unit == 1){
			this.valid = in.readBoolean();
			this.filter = MSRFuel.values()[in.readUnsignedByte()];
		} else super.readSyncUnit(unit,in);
	}
}
