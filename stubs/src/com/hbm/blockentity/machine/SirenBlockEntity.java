// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.SirenBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.items.machine.CassetteItem;
import com.hbm.sound.SoundHandle;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The siren: slot 0 holds a cassette. A redstone signal plays its track: a looping track while the
 * signal is held, other tracks once on the rising edge. The state is published to players within the
 * track's range; clients start and stop playback from it.
 */
public class SirenBlockEntity extends MachineBlockEntity {
    /** The redstone signal as last seen. */
    public boolean edgeHeld;
    /** Whether the siren plays now. */
    public boolean playingLevel;
    public @Nullable SoundHandle sound;
    private int playingCassette = -1;

    public SirenBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 1);
    }

    /** The track of the cassette in the slot, or NULL. */
    public CassetteItem.TrackType selectedTrack() {
        return getItem(0).getItem() instanceof CassetteItem cassette ? cassette.getTrack() : CassetteItem.TrackType.NULL;
    }

    public void tickServer() {
        if (level.hasNeighborSignal(worldPosition) != edgeHeld) refreshState();
    }

    public void refreshState() {
        if (level != null && !level.isClientSide()) refreshState(level);
    }

    /** Reads the redstone signal and publishes the playing state. */
    public void refreshState(SignalGetter signals) {
        boolean powered = signals.hasNeighborSignal(worldPosition);
        boolean rising = powered && !edgeHeld;
        edgeHeld = powered;
        CassetteItem.TrackType track = selectedTrack();
        playingLevel = track != CassetteItem.TrackType.NULL && (track.getType() == CassetteItem.SoundType.LOOP ? powered : rising);
        publishState(track.getVolume());
    }

    /** Sends the state to the players within range. */
    protected void publishState(int range) {
        syncUnitsChanged(1, 1L);
        networkPackNT(range);
    }

    public void tickClient() {
        updatePlayback();
    }

    private void updatePlayback() {
        CassetteItem.TrackType track = selectedTrack();
        if (!playingLevel || track == CassetteItem.TrackType.NULL) {
            endPlayback();
            return;
        }
        if (playingCassette != track.ordinal()) beginPlayback(track);
    }

    private void beginPlayback(CassetteItem.TrackType type) {
        endPlayback();
        // Only the track's ordinal is recorded and no sound is started, so sound stays null in
        // this stub, unlike the host's siren, which plays the cassette's track at this point.
        playingCassette = type.ordinal();
    }

    private void endPlayback() {
        if (sound != null) sound.stop();
        sound = null;
        playingCassette = -1;
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeBoolean(edgeHeld);
            buf.writeBoolean(playingLevel);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            edgeHeld = buf.readBoolean();
            playingLevel = buf.readBoolean();
        } else super.readSyncUnit(unit, buf);
    }

    /** The host's synced-field setter for playingLevel. */
    public void hbm$syncSet$SirenBlockEntity$playingLevel(boolean value) {
        playingLevel = value;
        syncUnitsChanged(1, 1L);
    }
}
