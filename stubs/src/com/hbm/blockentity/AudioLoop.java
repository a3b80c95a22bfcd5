// Stand-in for the host mod (com.hbm): com.hbm.blockentity.AudioLoop, written from the addon's callers.
package com.hbm.blockentity;

import com.hbm.sound.SoundHandle;

import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity with a looping machine sound, kept on the client only. */
public interface AudioLoop {
    SoundHandle createAudioLoop();

    /** Restarts a loop the sound engine dropped; returns the handle to keep. */
    default SoundHandle rebootAudio(SoundHandle wrapper) {
        return wrapper;
    }

    /**
     * Starts, keeps or stops the loop; returns the handle to keep. On a server level there is no
     * sound and the handle is returned as given.
     */
    static <T extends BlockEntity & AudioLoop> SoundHandle loop(T owner, SoundHandle current, boolean running, float volume, float pitch, boolean pitched) {
        if (owner.getLevel() == null || !owner.getLevel().isClientSide()) return current;
        if (!running || owner.isRemoved()) {
            if (current != null) current.stop();
            return null;
        }
        if (current == null || current.isStopped()) {
            current = owner.createAudioLoop();
            current.start();
        }
        return current;
    }
}
