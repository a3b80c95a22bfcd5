/*
 * Door block entity that wraps the base door's server tick so a crimson door sends a shake payload
 * around its position when its phase drops back to 0, using that door type's intensity and range.
 */
package com.cytavo.blockentity;

import com.hbm.blockentity.door.DoorBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.CrimsonDoors;
import com.cytavo.packet.CursedDoorShakePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/* Sends door shakes only when the door's phase has just changed to 0, and only for crimson doors */
public class CursedDoorBlockEntity extends DoorBlockEntity {
	public CursedDoorBlockEntity(BlockPos position,BlockState state) {
		super(CursedBlockEntities.DOOR.get(),position,state);
	}

	@Override
	public void tickServer() {
		// The phase must be read before the base tick, because that tick is what advances it;
		// comparing afterwards catches only the one tick on which the change happens.
		var previous=this.phase;

		super.tickServer();

		if (this.phase!=previous && this.phase==0 && CrimsonDoors.of(this.getDoorType()) instanceof CrimsonDoors.Crimson door) {
			CursedDoorShakePayload.send((ServerLevel)this.level,this.worldPosition,door.closeShakeIntensity,door.shakeRange,8F,0.75F);
		}
	}
}
