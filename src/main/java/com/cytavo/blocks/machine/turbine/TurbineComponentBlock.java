package com.cytavo.blocks.machine.turbine;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.turbine.TurbineComponentBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineFlywheelBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineLookOverlay;
import com.cytavo.blockentity.machine.turbine.TurbinePart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/// base block for the turbine's parts. subclasses add part-specific interactions.
public class TurbineComponentBlock extends MultiblockCoreBlock implements TickingEntityBlock, LookOverlayProvider {
	private final TurbinePart part;

	public TurbineComponentBlock(TurbinePart part,Properties properties){
		super(properties);
		this.part = part;
	}
	public TurbinePart part(){
		return part;
	}

	/// shift-placement turns the component around
	protected float placementYaw(Player player) {
		// adding 180 degrees points the component back toward the player. The result is not
		// wrapped into a range.
		return player.isShiftKeyDown() ? player.getYRot()+180 : player.getYRot();
	}

	/// returns the core position accounting for shift-placement's backward offset
	@Override
	public PlacementTarget playerPlacement(BlockPos clicked,@Nullable Direction face,Player player){
		PlacementTarget target = super.playerPlacement(clicked,face,player);
		// without shift the default target is used unchanged.
		if (!player.isShiftKeyDown()) return target;
		Direction direction = target.facing();
		// shift-placement moves the core along the facing by dimensions()[2] plus the part's
		// offset, e.g. 3 and 1 move it 4 blocks from the default target.
		return new PlacementTarget(target.core().relative(direction,part.dimensions()[2]+part.offset()),direction);
	}

	@Override
	public void buildLookOverlay(Level level,BlockPos position,LookOverlay info){
		TurbineLookOverlay.build(this,level,position,info);
	}

	/// entity type by role: flywheels get their own block entity type.
	@Override
	public BlockEntity newBlockEntity(BlockPos pos,BlockState state){
		// the core and port subclasses override this with their own entity types.
		return part.role() == TurbinePart.Role.FLYWHEEL
				? new TurbineFlywheelBlockEntity(pos,state)
				: new TurbineComponentBlockEntity(pos,state);
	}

	/// gets notified when any of its cells' neighbors change so the geometry edge can be refreshed
	@Override
	public boolean wantsNeighborUpdates(){
		return true;
	}
	@Override
	public void cellNeighborChanged(ServerLevel level,BlockPos core,BlockPos cell){
		// nothing is refreshed when the core's entity isn't loaded or isn't a turbine component.
		if (ChunkUtil.blockEntityIfLoaded(level,core) instanceof TurbineComponentBlockEntity component) component.refreshGeometryEdge();
	}
	/// resolves the component block entity owning [position]. null when no loaded
	/// turbine component owns it.
	public static @Nullable TurbineComponentBlockEntity resolve(Level level,BlockPos position,BlockState state){
		// null when the position has no core. The check below also gives null when the core's
		// entity isn't loaded.
		BlockPos core = MultiblockSurface.coreOfAny(level,position,state);
		return core != null && ChunkUtil.blockEntityIfLoaded(level,core) instanceof TurbineComponentBlockEntity component
				? component
				: null;
	}
}
