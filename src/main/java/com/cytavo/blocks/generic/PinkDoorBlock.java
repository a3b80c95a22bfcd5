/*
 * Oak-type door that reacts to a trigger only on the server, where it removes itself and hands the
 * position and detonator to PinkDoorDetonation. On the client a trigger does nothing.
 */
package com.cytavo.blocks.generic;

import com.hbm.interfaces.TriggerHandler;
import com.hbm.interfaces.TriggerResult;
import com.cytavo.blockentity.PinkDoorDetonation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

import org.jspecify.annotations.Nullable;

/**
 * A door that removes itself and detonates when triggered.
 *
 * @see com.cytavo.blockentity.PinkDoorDetonation
 */
public final class PinkDoorBlock extends DoorBlock implements TriggerHandler {
	public PinkDoorBlock(BlockBehaviour.Properties properties) {
		// The oak block set type supplies the door's sounds and opening behaviour.
		super(BlockSetType.OAK,properties);
	}

    @Override
	public TriggerResult trigger(Level level, BlockPos pos, @Nullable Entity detonator) {
        if (level instanceof ServerLevel server) {
			// The door is removed before the detonation runs.
			server.removeBlock(pos, false);
			PinkDoorDetonation.detonate(server, pos, detonator);
			return TriggerResult.DETONATED;
		} else return TriggerResult.NONE;
	}
}
