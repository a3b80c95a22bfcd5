/*
 * Adds two crate interactions. Non-sneaking use of the tungsten crate opens its menu and releases
 * spiders on the server; other crates and sneaking use fall through to the original handler. A
 * screwdriver on a horizontal face of a crate CrateLabels supports opens a label menu for that
 * face. Menus open only on the server, while both interactions report success on client and server
 * alike.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.machine.storage.CrateBlock;
import com.hbm.interfaces.ToolInteractionHandler;
import com.hbm.interfaces.ToolType;
import com.hbm.inventory.BlockMenus;
import com.cytavo.blockentity.machine.storage.CrateLabels;
import com.cytavo.inventory.container.CursedMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CrateBlock.class, remap = false)
public abstract class MixinBlockCrate implements ToolInteractionHandler {
	@Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true)
	private void cytavo$openTungsten(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
		if (!state.is((Block) ModBlocks.CRATE_TUNGSTEN.get()) || player.isShiftKeyDown()) return;
		// A refused or missing crate still returns SUCCESS, so the original use never runs for a
		// non-sneaking tungsten crate click.
		if (!world.isClientSide() && world.getBlockEntity(pos) instanceof CrateBlockEntity crate && crate.canAccess(player)) {
			BlockMenus.open(player, crate);
			crate.releaseSpiders(player);
		}
		cir.setReturnValue(InteractionResult.SUCCESS);
	}

	/**
	 * Returning false leaves the tool use unclaimed: null or vertical sides, tools other than the
	 * screwdriver, and unsupported crates all fall through.
	 */
	public boolean onToolUse(Level level, Player player, BlockPos pos, @Nullable Direction side, Vec3 hit, ToolType tool) {
		if (side == null || !side.getAxis().isHorizontal() || tool != ToolType.SCREWDRIVER) return false;
		if (!(level.getBlockEntity(pos) instanceof CrateBlockEntity crate) || !CrateLabels.supported(crate)) return false;
		// The clicked side is passed to the menu; the client returns true without opening
		// anything.
		if (!level.isClientSide()) CursedMenus.CRATE_LABEL.open(player, crate, side);
		return true;
	}
}
