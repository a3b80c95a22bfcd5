/*
 * Door block that reuses the generic door behaviour, taking its kind from the given crimson door
 * descriptor and attaching its own block entity to each placed door.
 */
package com.cytavo.blocks.generic;

import com.hbm.blocks.generic.GenericDoorBlock;
import com.cytavo.blockentity.CursedDoorBlockEntity;
import com.cytavo.client.render.CrimsonDoors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CursedDoorBlock extends GenericDoorBlock {
    public CursedDoorBlock(BlockBehaviour.Properties properties, CrimsonDoors.Crimson door) {
        super(properties, door.kind, true);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new CursedDoorBlockEntity(position, state);
    }
}
