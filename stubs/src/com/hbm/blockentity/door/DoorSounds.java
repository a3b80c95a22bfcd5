// Stand-in for the host mod (com.hbm): com.hbm.blockentity.door.DoorSounds, written from the addon's callers.
package com.hbm.blockentity.door;

import com.hbm.registration.RegistryHandle;

import net.minecraft.sounds.SoundEvent;

import org.jspecify.annotations.Nullable;

/** The sounds of a door: an opening loop, and the start and end of opening and closing. */
public record DoorSounds(@Nullable RegistryHandle<SoundEvent> openLoop, @Nullable RegistryHandle<SoundEvent> openStart,
        @Nullable RegistryHandle<SoundEvent> openEnd, @Nullable RegistryHandle<SoundEvent> closeLoop,
        @Nullable RegistryHandle<SoundEvent> closeEnd) {
    public static DoorSounds of(@Nullable RegistryHandle<SoundEvent> openLoop, @Nullable RegistryHandle<SoundEvent> openStart,
            @Nullable RegistryHandle<SoundEvent> openEnd) {
        return new DoorSounds(openLoop, openStart, openEnd, null, null);
    }

    public DoorSounds withCloseLoop(RegistryHandle<SoundEvent> sound) {
        return new DoorSounds(openLoop, openStart, openEnd, sound, closeEnd);
    }

    public DoorSounds withCloseEnd(RegistryHandle<SoundEvent> sound) {
        return new DoorSounds(openLoop, openStart, openEnd, closeLoop, sound);
    }
}
