// Stand-in for the host mod (com.hbm): com.hbm.sound.ModSounds, written from the addon's callers.
package com.hbm.sound;

public class ModSounds {
}
