/*
 * Adds the boolean DESTROYED property from Firestorm to HBM's chemical plant block and makes it
 * default to false. While the property is true, both plain use and item use at the core return
 * PASS, and the stock handling is skipped. The property must be part of the state definition
 * before any state can set or read it. The constructor hook relies on createBlockStateDefinition
 * having already added it during stock construction.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.machine.ChemicalPlantBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.cytavo.blockentity.machine.Firestorm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChemicalPlantBlock.class,remap = false)
abstract class MixinMachineChemicalPlant extends MultiblockCoreBlock {
	protected MixinMachineChemicalPlant(BlockBehaviour.Properties props) {
		super(props);
	}
	/**
	 * Runs after the stock constructor, when the state definition already contains DESTROYED. It
	 * re-registers the default state with the property set to false, so newly placed plants start
	 * intact.
	 */
	@Inject(method = "<init>",at = @At("TAIL"))
	private void cytavo$intact(BlockBehaviour.Properties properties,CallbackInfo cir) { registerDefaultState((BlockState)defaultBlockState().setValue((Property)Firestorm.DESTROYED,false)); }
	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> b) {
		super.createBlockStateDefinition(b);
		// Without this, DESTROYED would not exist on the block's states, and both the setValue in
		// the constructor hook and the getValue checks below would throw.
		b.add(new Property[]{(Property)Firestorm.DESTROYED});
	}
	// A destroyed plant ignores all interaction.
	@Override
	protected InteractionResult useAtCore(BlockState state,Level level,BlockPos core,Player player,BlockHitResult hit) {
		// When the plant is not destroyed, the call goes unchanged to the inherited core
		// interaction.
		return ((Boolean)state.getValue((Property)Firestorm.DESTROYED)) ? InteractionResult.PASS : super.useAtCore(state,level,core,player,hit);
	}
	@Override
	protected InteractionResult useItemOnAtCore(ItemStack stack,BlockState state,Level level,BlockPos core,Player player,InteractionHand hand,BlockHitResult hit) {
		// The same check runs for use with an item in hand, so holding an item does not get past a
		// destroyed plant.
		return ((Boolean)state.getValue((Property)Firestorm.DESTROYED)) ? InteractionResult.PASS : super.useItemOnAtCore(stack,state,level,core,player,hand,hit);
	}
}
