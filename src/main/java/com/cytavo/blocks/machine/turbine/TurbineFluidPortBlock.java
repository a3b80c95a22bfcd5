package com.cytavo.blocks.machine.turbine;

import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.interfaces.ToolInteractionHandler;
import com.hbm.interfaces.ToolType;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.cytavo.blockentity.machine.turbine.TurbineFluidPortBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbinePart;
import com.cytavo.blockentity.machine.turbine.TurbineSteam;
import com.cytavo.blocks.CursedBlockEntities;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/// a fluid port on the turbine, placed on top, on the side or inline with the shaft.
public final class TurbineFluidPortBlock extends TurbineComponentBlock implements CapabilityBlock, ToolInteractionHandler {
	private final Position position;

	/// port location. [TOP] has one contact on top, facing up. [SIDE] has contacts on both
	/// sides across the forward axis. [INLINE] has contacts ahead of and behind the shaft.
	public enum Position { TOP, SIDE, INLINE }

	/// [position] INLINE builds the part as an inline port.
	public TurbineFluidPortBlock(int size,Position position,Properties properties){
		// only INLINE changes the part. TOP and SIDE build the same part and differ only in their
		// contacts.
		super(TurbinePart.port(size,position == Position.INLINE),properties);
		this.position = position;
	}


	@Override
	public BlockEntity newBlockEntity(BlockPos pos,BlockState state){
		return new TurbineFluidPortBlockEntity(pos,state);
	}

	/// accepts and emits fluids
	@Override
	public MachineCaps caps(){
		return MachineCaps.of(CursedBlockEntities.MODULAR_TURBINE_FLUID_PORT).fluidIn().fluidOut();
	}

	/// a fluid connection point and the direction it faces outward.
	private record Contact(BlockPos position,Direction outward){}

	private Contact[] contacts(BlockPos core,Direction forward){
		return switch(position){
			// the TOP contact sits size blocks straight above the core.
			case TOP -> new Contact[]{new Contact(core.above(part().size()),Direction.UP)};
			case SIDE -> {
				// the first contact is clockwise of forward. The second mirrors it on the other
				// side and faces the other way, so both face outward.
				Direction side = forward.getClockWise();
				// integer division: size 3 gives 3/2+1 = 2 and size 4 gives 3, the same distance
				// on both sides.
				int distance = part().size()/2+1;
				yield new Contact[]{
						new Contact(core.relative(side,distance),side),
						new Contact(core.relative(side,-distance),side.getOpposite())
				};
			}
			case INLINE -> {
				// contacts ahead of and behind the shaft
				BlockPos shaft = core.above(part().shaftHeight());
				yield new Contact[]{
						new Contact(shaft.relative(forward),forward),
						new Contact(shaft.relative(forward,-1),forward.getOpposite())
				};
			}
		};
	}

	/// passes each fluid contact's position and outward direction to [consumer].
	public void forEachContact(BlockPos core,Direction forward,BiConsumer<BlockPos,Direction> consumer){
		for (Contact contact : contacts(core,forward))
			consumer.accept(contact.position(),contact.outward());
	}

	/// a fluid identifier holding a steam type sets the port's identifier.
	@Override
	protected InteractionResult useItemOnAtCore(ItemStack held,BlockState state,Level level,BlockPos core,Player player,InteractionHand hand,BlockHitResult hit){
		if (held.getItem() instanceof FluidIdentifierItem) {
			Fluid type = held.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(),FluidIdentifierData.EMPTY).primary();
			TurbineFluidPortBlockEntity port = (TurbineFluidPortBlockEntity)level.getBlockEntity(core);
			// only fluids with a steam index (>= 0) are accepted. A missing primary gives null,
			// and the current identifier gives PASS, so neither case consumes the click.
			if (type != null && TurbineSteam.index(type) >= 0 && port.identifier() != type) {
				// the client returns SUCCESS without changing the port. The server applies the
				// change.
				if (!level.isClientSide())
					port.identifier(type);
				return InteractionResult.SUCCESS;
			}
		}
		return InteractionResult.PASS;
	}

	/// shift-using a screwdriver clears the port's identifier
	@Override
	public boolean onToolUse(Level level,Player player,BlockPos core,Direction side,Vec3 hit,ToolType tool){
		// a screwdriver without shift is not handled here.
		if (tool == ToolType.SCREWDRIVER && player.isShiftKeyDown()){
			TurbineFluidPortBlockEntity port = (TurbineFluidPortBlockEntity)level.getBlockEntity(core);
			// with nothing to clear, the use is reported as unhandled.
			if (port.identifier() == null)
				return false;
			if (!level.isClientSide())
				port.identifier(null);
			return true;
		}
		return false;
	}
}
