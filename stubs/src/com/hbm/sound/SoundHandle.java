// Stand-in for the host mod (com.hbm): com.hbm.sound.SoundHandle, written from the addon's callers.
package com.hbm.sound;

public interface SoundHandle {
}
