package com.cytavo.blocks.generic;

import com.hbm.blockentity.door.DoorCollisionShapes;
import com.hbm.blockentity.door.DoorSounds;
import com.hbm.blockentity.door.DoorType;
import com.hbm.blocks.generic.GenericDoorBlock;
import com.cytavo.blockentity.CursedDoorBlockEntity;
import com.cytavo.client.render.CrimsonDoors;
import com.cytavo.sound.CursedSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CursedDoorBlock extends GenericDoorBlock {
    /**
     * The crimson door kinds: footprint, collision, sounds and close shake. They are built here,
     * on both sides, so a server never loads the client's CrimsonDoors; that class supplies only
     * their look, when a client first asks for it. Small: 40 ticks, side 1, overhang 2.
     */
    public static final DoorType SMALL = kind(40,1,2,0.2f,20f);
    public static final DoorType LARGE = kind(54,3,4,0.4f,30f);

    public CursedDoorBlock(BlockBehaviour.Properties properties, DoorType door) {
        super(properties, door, true);
    }

    private static DoorType kind(int ticks,int side,int overhang,float shake,float range) {
        DoorType kind = DoorType
            .builder(ticks)
            .footprint(2,0,0,0,side,side)
            .row(0,0,0,-overhang,3,2)
            .row(0,0,0,overhang,3,2)
            .bounds(
                DoorCollisionShapes.DEFAULT
                    .open(DoorCollisionShapes.Cell.z(side),DoorCollisionShapes.Box.box(7/16.0,0,0,1,1,1))
                    .open(DoorCollisionShapes.Cell.z(-side),DoorCollisionShapes.Box.box(0,0,0,9/16.0,1,1))
                    .open(DoorCollisionShapes.Cell.y(2),DoorCollisionShapes.Box.box(0,11/16.0,0,1,1,1))
            )
            .sounds(() -> DoorSounds
                .of(null,CursedSounds.OPEN_START,CursedSounds.OPEN_END)
                .withCloseLoop(CursedSounds.CLOSE_START)
                .withCloseEnd(CursedSounds.CLOSE_END))
            // A lambda, not a method reference: CrimsonDoors is loaded only when the look is
            // first built.
            .look(door -> CrimsonDoors.look(door))
            .build();
        CursedDoorBlockEntity.CLOSE_SHAKES.put(kind,new CursedDoorBlockEntity.CloseShake(shake,range));
        return kind;
    }

    /**
     * The door uses CursedDoorBlockEntity in place of the parent's block entity.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new CursedDoorBlockEntity(position, state);
    }
}
