/*
 * Defines a small post-shaped block that keeps a LIT flag in its state and owns a
 * MeteorDiverterBlockEntity. When a player places it on the server, the block entity records that
 * player as its placer. When the block entity loads on a server level, it is handed to
 * MeteorDiverters.loaded. The look overlay reads the placer name and an activation game time from
 * the block entity, then shows an error row, a countdown, or an active row, followed by the
 * placer.
 */
package com.cytavo.blocks.machine;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.interfaces.injected.BlockEntityLifecycle;
import com.cytavo.blockentity.machine.MeteorDiverterBlockEntity;
import com.cytavo.blockentity.machine.MeteorDiverters;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public final class MeteorDiverterBlock extends Block implements TickingEntityBlock, BlockEntityLifecycle, LookOverlayProvider {
public static final BooleanProperty LIT = BlockStateProperties.LIT;
/**
 * The box spans 0.4 to 0.6 on X and Z and 0 to 0.6 on Y, a thin column in the middle of the cell,
 * and it is returned for every state.
 */
private static final VoxelShape SHAPE = Shapes.box(0.4F, 0.0, 0.4F, 0.6F, 0.6F, 0.6F);

public MeteorDiverterBlock(BlockBehaviour.Properties properties) {
	super(properties);
	// LIT starts false, and nothing in this class sets it to true.
	this.registerDefaultState(this.stateDefinition.any().setValue(LIT, false));
}

@Override
protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	builder.add(LIT);
}

@Override
public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
	return new MeteorDiverterBlockEntity(pos, state);
}

@Override
protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
	return SHAPE;
}

@Override
public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
	// A placer is recorded only for server-side placements by a Player. A null or non-player
	// placer, or a missing block entity, leaves the placer unset.
	if (!level.isClientSide() && by instanceof Player player && level.getBlockEntity(pos) instanceof MeteorDiverterBlockEntity diverter)
		diverter.placer(player);
}

@Override
public void hbm$blockEntityLoaded(ServerLevel level, BlockEntity entity) {
	// The cast assumes the loaded entity is the type that newBlockEntity creates.
	MeteorDiverters.loaded(level, (MeteorDiverterBlockEntity)entity);
}

@Override
public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
	if (!(level.getBlockEntity(pos) instanceof MeteorDiverterBlockEntity diverter))
		return;
	info.title(this.getName(), 0xFFFF, 0x4040);
	// An empty placer name takes the error branch, and no countdown or active row is shown.
	if (diverter.placerName().isEmpty()) {
		info.row(Component.translatable("overlay.cytavo.meteor_diverter.error"), 0xFF0000);
	} else {
		long activation = diverter.activation();
		// The remaining time is in game ticks, at 20 per second. For example, 90,061 ticks gives
		// 4,503 seconds after integer division, which prints as 1:15:03.
		long remaining = activation - level.getGameTime();
		// A remaining time of zero or less means the activation time has been reached, so the
		// active row is shown.
		if (remaining > 0L) {
			long seconds = remaining / 20L;
			info.row(Component.translatable("block.cytavo.meteor_diverter.message.inactive"), 0xFF0000);
			info.row(Component.translatable("block.cytavo.meteor_diverter.message.time",
				String.format(Locale.ROOT, "%01d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L)));
		} else {
			info.row(Component.translatable("block.cytavo.meteor_diverter.message.active"), 0x55FF55);
		}
	}
	// The placer row is appended in every branch, including after the error row, where the name is
	// empty.
	info.row(Component.translatable("block.cytavo.meteor_diverter.placer", diverter.placerName()));
}
}
