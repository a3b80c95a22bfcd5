// Stand-in for the host mod (com.hbm): com.hbm.items.machine.CassetteItem, written from the addon's callers.
package com.hbm.items.machine;

import net.minecraft.world.item.Item;

/** A siren track cassette. */
public class CassetteItem extends Item {
    private final TrackType track;

    public CassetteItem(Item.Properties properties, TrackType track) {
        super(properties);
        this.track = track;
    }

    public TrackType getTrack() {
        return track;
    }

    /** How a track plays: looped while powered, once per pulse, or as a single sound. */
    public enum SoundType {
        LOOP,
        PASS,
        SOUND
    }

    /** The siren tracks. */
    public enum TrackType {
        NULL(SoundType.SOUND, 0),
        SIREN(SoundType.LOOP, 250),
        KLAXON(SoundType.PASS, 100),
        CHIME(SoundType.SOUND, 50);

        private final SoundType type;
        private final int volume;

        TrackType(SoundType type, int volume) {
            this.type = type;
            this.volume = volume;
        }

        public SoundType getType() {
            return type;
        }

        public int getVolume() {
            return volume;
        }
    }
}
