/*
 * Extends the door block entity with two block-state paints, one for the frame and one for the
 * extension segments, plus timed sounds and screen shakes while the door moves. Every paint change
 * goes through a setter that rebinds the value in the sync bindings and flags sync unit 5.
 * writeSyncUnit sends both paints as block state ids, and readSyncUnit decodes them on the client
 * and asks for a re-render only when a paint actually changed. The paints are also saved under
 * "paintA" and "paintB".
 */
package com.cytavo.blockentity;

import com.hbm.blockentity.door.DoorBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.packet.SyncBindings;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.generic.ReactorDoorContent;
import com.cytavo.packet.CursedDoorShakePayload;
import com.cytavo.sound.CursedSounds;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A {@link DoorBlockEntity} with two paints that can be any block state,
 * saved with the door and synced to clients.
 */
public class ReactorDoorBlockEntity extends DoorBlockEntity {
    /** Sync unit carrying the paints. */
    private static final int PAINT_UNIT = 5;

    /** Paint of the frame. */
    private BlockState paintA;

    /** Paint of the extension segments. */
    private BlockState paintB;

    static {
        // Both fields are registered under group 3 and mask 1L << 5 = 32, the same arguments the
        // setters pass when they rebind a value.
        SyncBindings.field(ReactorDoorBlockEntity.class, "paintA", 3, 1L << PAINT_UNIT);
        SyncBindings.field(ReactorDoorBlockEntity.class, "paintB", 3, 1L << PAINT_UNIT);
    }

    public ReactorDoorBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(CursedBlockEntities.REACTOR_DOOR.get(), worldPosition, blockState);
        // Defaults go through the setters rather than plain assignment; the fields start null, so
        // each setter sees a change and flags the paint unit.
        hbm$syncSet$ReactorDoorBlockEntity$paintA(CursedBlocks.BRICK_CONCRETE_DARK.get().defaultBlockState());
        hbm$syncSet$ReactorDoorBlockEntity$paintB(ModBlocks.CONCRETE_EXT_MACHINE.get().defaultBlockState());
    }

    public BlockState paintA() {
        return paintA;
    }

    public BlockState paintB() {
        return paintB;
    }

    /**
     * Set one paint and push the change to attached clients.
     *
     * @param a     paint the frame (true), or the extension segments (false)
     * @param state the paint
     */
    public void paint(boolean a,BlockState state) {
		// Block states are shared instances, so reference equality is enough; repainting with the
		// same state skips both the sync and markChanged.
		if ((a ? paintA : paintB) == state) return;
		if (a) hbm$syncSet$ReactorDoorBlockEntity$paintA(state);
		else   hbm$syncSet$ReactorDoorBlockEntity$paintB(state);
		markChanged();
    }

	@Override
	public void tickServer() {
		// Phase 2 cues count back from 109: the close sound at 109-23=86, the heavier shake (0.35)
		// at 109-46=63, and the handle sound at 109-66=43.
		int max = 109;
		// Phase 3 plays the handle sound at tick 0, then a light shake (0.15) and the open sound
		// at volume 3 at tick 43.
		if (phase == 3) {
			if (motionTicks == 0) play(CursedSounds.HANDLE.get(), 1f);
			if (motionTicks == 43) {
				CursedDoorShakePayload.send((ServerLevel)level,worldPosition,1f * 0.15f,12,2,.5f);
				play(ReactorDoorContent.OPEN.get(),3);
			}
		} else if (phase == 2) {
			if (motionTicks == max-23) play(ReactorDoorContent.CLOSE.get(),3);
			if (motionTicks == max-44-2) {
				CursedDoorShakePayload.send((ServerLevel)level, worldPosition, 1f * 0.35f, 12, 8, .75f);
			}
			if (motionTicks == max - 43-23) play(CursedSounds.HANDLE.get(),3);
		}
		// The cues run first, so they test the motionTicks value from before the parent tick runs.
		super.tickServer();
	}

	/**
	 * A null player sends the sound to every nearby client, including whoever triggered the door.
	 */
	private void play(SoundEvent sound,float volume) {
		level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, volume, 1f);
	}

    @Override
    public long syncUnitMask() {
        // Adds bit 32 to the parent's mask so the paint unit is written and read alongside the
        // door's own units.
        return super.syncUnitMask() | 1L << PAINT_UNIT;
    }

    @Override
    public void writeSyncUnit(int unit,ByteBuf buf) {
        // The paint unit writes paintA then paintB as ints, the order readSyncUnit relies on.
        if (unit != PAINT_UNIT) { super.writeSyncUnit(unit,buf); return; }
        buf.writeInt(Block.getId(paintA));
        buf.writeInt(Block.getId(paintB));
    }

    @Override
    public void readSyncUnit(int unit,ByteBuf buf) {
        if (unit != PAINT_UNIT) { super.readSyncUnit(unit,buf); return; }
        // The previous paints are kept so remesh can tell whether either one changed.
        BlockState oldA = paintA;
		BlockState oldB = paintB;
        hbm$syncSet$ReactorDoorBlockEntity$paintA(Block.stateById(buf.readInt()));
        hbm$syncSet$ReactorDoorBlockEntity$paintB(Block.stateById(buf.readInt()));
		remesh(oldA, oldB);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store("paintA",BlockState.CODEC,paintA);
        out.store("paintB",BlockState.CODEC,paintB);
    }

    @Override
    protected void loadAdditional(ValueInput valueInput) {
        super.loadAdditional(valueInput);
        BlockState oldA = paintA;
		BlockState oldB = paintB;
        // A missing key keeps the current paint, so a save without paints keeps the constructor
        // defaults.
        hbm$syncSet$ReactorDoorBlockEntity$paintA(valueInput.read("paintA",BlockState.CODEC).orElse(paintA));
        hbm$syncSet$ReactorDoorBlockEntity$paintB(valueInput.read("paintB",BlockState.CODEC).orElse(paintB));
		remesh(oldA,oldB);
    }

	private void remesh(BlockState oldA, BlockState oldB) {
		// Runs only on the client and only when a paint reference changed; passing the same state
		// as old and new only requests a re-render.
		if (level != null && level.isClientSide() && (oldA != paintA || oldB != paintB)) {
			var state = getBlockState();
			level.sendBlockUpdated(worldPosition, state, state, 0);
		}
	}

	// Setters that keep the sync bindings current and mark the paint unit dirty
	public final void hbm$syncSet$ReactorDoorBlockEntity$paintA(BlockState next) {
		// The old value is unbound before the swap and the new one is bound after it. Assigning
		// the field directly would leave a stale binding and no dirty flag.
		if (paintA != next) {
			boolean bound = syncBound();
			if (bound) SyncBindings.unbind(this, paintA);
			paintA = next;
			if (bound) bindSyncValue(next, 3, 1L << PAINT_UNIT);
			syncUnitsChanged(3, 1L << PAINT_UNIT);
		}
	}

	public final void hbm$syncSet$ReactorDoorBlockEntity$paintB(BlockState next) {
		if (paintB != next) {
			boolean bound = syncBound();
			if (bound) SyncBindings.unbind(this, paintB);
			paintB = next;
			if (bound) bindSyncValue(next, 3, 1L << PAINT_UNIT);
			syncUnitsChanged(3, 1L << PAINT_UNIT);
		}
	}
}
