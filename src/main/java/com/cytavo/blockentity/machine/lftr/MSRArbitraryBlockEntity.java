/*
 * Extends the MSR block entity with one cosmetic stack whose block model can be shown in its
 * place. The stack is checked by canDisplay when it is set, loaded from save data or read from
 * sync data, and an invalid stack throws IllegalArgumentException. A new stack is saved, sync unit
 * 1 is flagged through mask 2L, and networkPackNTTracking is called. On removal the stack drops as
 * an item.
 */
package com.cytavo.blockentity.machine.lftr;

import com.hbm.interfaces.ToolTypeProvider;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Containers;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MSRArbitraryBlockEntity extends MSRBlockEntity {
	/**
	 * Kept private; display() returns copies, so callers cannot change it in place.
	 */
	private volatile ItemStack display = ItemStack.EMPTY;

	public MSRArbitraryBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.MSR_ARBITRARY.get(),pos,state,1000, TaggedFluidTank.FillMode.EXACT);
	}

	public ItemStack display() {
		return this.display.copy();
	}

	public BlockState displayState() {
		// An item that is not a block item falls back to this block's own state.
		return this.display.getItem() instanceof BlockItem block ? block.getBlock().defaultBlockState() : this.getBlockState();
	}

	public static boolean canDisplay(ItemStack stack) {
		// All four checks must pass: the container-item check, a block item, not a
		// ToolTypeProvider, and a default state that renders with RenderShape.MODEL.
		return Platform.canFitInsideContainerItems(stack) &&
				stack.getItem() instanceof BlockItem block &&
				!(stack.getItem() instanceof ToolTypeProvider) &&
				block.getBlock().defaultBlockState().getRenderShape() == RenderShape.MODEL;
	}

	private static void validateDisplay(ItemStack stack) {
		// An empty stack always passes, so the display can be cleared.
		if(!stack.isEmpty() && !canDisplay(stack))
			throw new IllegalArgumentException("MSR arbitrary display requires a non-container block model");
	}

	public void display(ItemStack replacement) {
		validateDisplay(replacement);
		// Returns early on an equal stack, so nothing is saved or synced.
		if(ItemStack.matches(this.display,replacement))
			return;
		// The count is trimmed to one, and an empty stack keeps a count of zero.
		this.display = replacement.copyWithCount(replacement.isEmpty() ? 0 : 1);
		this.markChanged();
		this.syncUnitsChanged(-1,2L);
		this.networkPackNTTracking();
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		if(!this.display.isEmpty())
			Containers.dropItemStack(this.level,pos.getX(),pos.getY(),pos.getZ(),this.display);
		super.preRemoveSideEffects(pos,state);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.store("display",ItemStack.OPTIONAL_CODEC,this.display);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing key loads as empty, and an invalid saved stack throws here.
		ItemStack restored = input.read("display",ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
		validateDisplay(restored);
		this.display = restored;
	}

	// bit 2L marks sync unit 1, which carries the display stack
	@Override
	public long syncUnitMask() {
		return super.syncUnitMask() | 2L;
	}

	@Override
	public void writeSyncUnit(int unit, ByteBuf output) {
		if(unit == 1)
			ItemStack.OPTIONAL_STREAM_CODEC.encode(new RegistryFriendlyByteBuf(output,this.level.registryAccess()),this.display);
		else super.writeSyncUnit(unit,output);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf input) {
		if(unit == 1) {
			ItemStack restored = ItemStack.OPTIONAL_STREAM_CODEC.decode(new RegistryFriendlyByteBuf(input,this.level.registryAccess()));
			validateDisplay(restored);
			this.display = restored;
			// Old and new state are the same, so this only asks clients to redraw the block with
			// the new display.
			this.level.sendBlockUpdated(this.worldPosition,this.getBlockState(),this.getBlockState(),Block.UPDATE_CLIENTS);
		}else super.readSyncUnit(unit,input);
	}
}
