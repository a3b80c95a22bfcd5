// Stand-in for the host mod (com.hbm): com.hbm.sound.ModSounds, written from the addon's callers.
package com.hbm.sound;

import com.hbm.items.machine.CassetteItem;
import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;

import java.util.Locale;

import net.minecraft.sounds.SoundEvent;

/** The host's sounds. */
public final class ModSounds {
    public static final RegistryHandle<SoundEvent> BOILER_GROAN = Registrar.registerSound("hbm:boiler_groan");
    public static final RegistryHandle<SoundEvent> BOILER_LOOP = Registrar.registerSound("hbm:boiler_loop");
    public static final RegistryHandle<SoundEvent> CRATE_CLOSE = Registrar.registerSound("hbm:crate_close");
    public static final RegistryHandle<SoundEvent> CRATE_OPEN = Registrar.registerSound("hbm:crate_open");
    public static final RegistryHandle<SoundEvent> DISINTEGRATION = Registrar.registerSound("hbm:disintegration");
    public static final RegistryHandle<SoundEvent> GUN_SCREW = Registrar.registerSound("hbm:gun_screw");
    public static final RegistryHandle<SoundEvent> LOCK_HANG = Registrar.registerSound("hbm:lock_hang");
    public static final RegistryHandle<SoundEvent> LOCK_OPEN = Registrar.registerSound("hbm:lock_open");
    public static final RegistryHandle<SoundEvent> OLD_EXPLOSION = Registrar.registerSound("hbm:old_explosion");
    public static final RegistryHandle<SoundEvent> PIPE_PLACED = Registrar.registerSound("hbm:pipe_placed");
    public static final RegistryHandle<SoundEvent> PLATEMETAL_STEP = Registrar.registerSound("hbm:platemetal_step");
    public static final RegistryHandle<SoundEvent> PLAYER_VOMIT = Registrar.registerSound("hbm:player_vomit");
    public static final RegistryHandle<SoundEvent> RBMK_EXPLOSION = Registrar.registerSound("hbm:rbmk_explosion");
    public static final RegistryHandle<SoundEvent> TECH_BLEEP = Registrar.registerSound("hbm:tech_bleep");
    public static final RegistryHandle<SoundEvent> UPGRADE_PLUG = Registrar.registerSound("hbm:upgrade_plug");
    public static final RegistryHandle<SoundEvent> WEAPON_EXPLOSION_LARGE_NEAR = Registrar.registerSound("hbm:weapon_explosion_large_near");
    /** The Geiger counter clicks, from slow to fast. */
    @SuppressWarnings("unchecked")
    public static final RegistryHandle<SoundEvent>[] GEIGER = new RegistryHandle[8];
    /** The siren tracks, by CassetteItem.TrackType ordinal. */
    @SuppressWarnings("unchecked")
    public static final RegistryHandle<SoundEvent>[] SIREN_TRACK = new RegistryHandle[CassetteItem.TrackType.values().length];

    static {
        for (int i = 0; i < GEIGER.length; i++) GEIGER[i] = Registrar.registerSound("hbm:geiger" + (i + 1));
        for (CassetteItem.TrackType track : CassetteItem.TrackType.values())
            SIREN_TRACK[track.ordinal()] = Registrar.registerSound("hbm:siren." + track.name().toLowerCase(Locale.ROOT));
    }

    private ModSounds() {
    }
}
