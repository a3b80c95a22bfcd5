/*
 * the turbine's core block, which creates the core block entity and routes uses on it. an
 * overdrive upgrade is installed only while none is present, a screwdriver pulls the installed one
 * and drops its item at the player, and any other item falls through to assembly. assembly runs
 * only while the turbine's length is zero and reports a failure as a translated red chat message
 * plus a highlight of two positions. world changes happen only on the server side.
 */
package com.cytavo.blocks.machine.turbine;

import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.interfaces.ToolType;
import com.hbm.items.ModItems;
import com.hbm.items.machine.upgrade.MachineUpgradeItem;
import com.hbm.items.machine.upgrade.UpgradeType;
import com.hbm.items.tool.ToolingItem;
import com.hbm.sound.ModSounds;
import com.cytavo.blockentity.machine.turbine.TurbineCoreBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineEffects;
import com.cytavo.blockentity.machine.turbine.TurbinePart;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/// the turbine's core block. using it on an unassembled turbine assembles it
/// and reports any assembly error.
public final class TurbineCoreBlock extends TurbineComponentBlock implements CapabilityBlock {
	public TurbineCoreBlock(Properties properties){
		// built with the core part, so the inherited placement offset and overlay use the core's
		// dimensions.
		super(TurbinePart.core(),properties);
	}


	@Override
	public MachineCaps caps(){
		return MachineCaps.NONE;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos,BlockState state){
		// overrides the parent's role-based choice; the use handlers below cast this entity to
		// TurbineCoreBlockEntity.
		return new TurbineCoreBlockEntity(pos,state);
	}

	/// the overdrive upgrade item of a tier (1 to 3).
	public static Item overdriveItem(int tier){
		return switch(tier){
			case 1 -> ModItems.UPGRADE_OVERDRIVE_1.get();
			case 2 -> ModItems.UPGRADE_OVERDRIVE_2.get();
			case 3 -> ModItems.UPGRADE_OVERDRIVE_3.get();
			// tier 0 is not valid here, so callers must filter it out first, as the screwdriver
			// branch does.
			default -> throw new IllegalArgumentException("Invalid overdrive tier "+tier);
		};
	}

	/// using an overdrive upgrade plugs it in and using a screwdriver pulls it out.
	/// everything else falls through to the assemble interaction.
	@Override
	protected InteractionResult useItemOnAtCore(ItemStack held,BlockState state,Level level,BlockPos pos,Player player,InteractionHand hand,BlockHitResult hit){
		TurbineCoreBlockEntity core = (TurbineCoreBlockEntity)level.getBlockEntity(pos);
		if (held.getItem() instanceof MachineUpgradeItem upgrade && upgrade.type == UpgradeType.OVERDRIVE){
			// with an overdrive already installed, the upgrade is kept but the use still reports
			// success.
			if (!level.isClientSide() && core.overdrive() == 0){
				core.installOverdrive(upgrade.tier);
				held.shrink(1);
				// sends the shrunk stack to the player's open menu.
				player.containerMenu.broadcastChanges();
				level.playSound(null,pos,ModSounds.UPGRADE_PLUG.get(),SoundSource.BLOCKS,1f,1f);
			}
			return InteractionResult.SUCCESS;
		}
		if (held.getItem() instanceof ToolingItem tool && tool.getToolType() == ToolType.SCREWDRIVER){
			if (!level.isClientSide()){
				// the removed tier comes back, or 0 when nothing was installed; tier 2, for
				// example, drops UPGRADE_OVERDRIVE_2.
				int tier = core.removeOverdrive();
				if (tier != 0){
					Containers.dropItemStack(level,player.getX(),player.getY(),player.getZ(),new ItemStack(overdriveItem(tier)));
					level.playSound(null,pos,ModSounds.LOCK_HANG.get(),SoundSource.BLOCKS,0.85f,1f);
				}
			}
			return InteractionResult.SUCCESS;
		}
		return useAtCore(state,level,pos,player,hit);
	}

	@Override
	protected InteractionResult useAtCore(BlockState state,Level level,BlockPos pos,Player player,BlockHitResult hit){
		TurbineCoreBlockEntity core = (TurbineCoreBlockEntity)level.getBlockEntity(pos);
		// a nonzero length marks an assembled turbine; PASS hands the use on to other handling.
		if (core.length() != 0)
			// already assembled
			return InteractionResult.PASS;
		if (!level.isClientSide()){
			TurbineCoreBlockEntity.AssemblyError error = core.assemble();
			if (error != null){
				player.sendSystemMessage(
						Component.translatable("chat.turbine.error."+error.reason().name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.RED)
				);
				// the player cast is only reached on the server, where players are ServerPlayer
				// instances.
				TurbineEffects.highlight((ServerPlayer)player,error.first(),error.second());
			}
		}
		return InteractionResult.SUCCESS;
	}
}
