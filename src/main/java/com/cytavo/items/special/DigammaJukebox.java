/*
 * Swaps the song played by a level event for the cytavo:digamma jukebox song when it happens
 * inside the digamma crater biome.
 */
package com.cytavo.items.special;

import com.hbm.util.ChunkUtil;
import com.cytavo.world.biome.CursedBiomes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.JukeboxSong;

public final class DigammaJukebox {
    public static final ResourceKey<JukeboxSong> SONG = ResourceKey.create(Registries.JUKEBOX_SONG, Identifier.parse("cytavo:digamma"));

    private DigammaJukebox() {
    }

    public static int playbackData(ServerLevel level, int event, BlockPos position, int original) {
        // Keeps the original data unless the event id is 1010, the chunk is loaded and the biome
        // matches. The chunk check comes first, so the biome is only read in loaded chunks.
        if (event != 1010 || ChunkUtil.chunkIfLoaded(level, position) == null || !level.getBiome(position).is(CursedBiomes.DIGAMMA_CRATER))
            return original;
        // The returned value is the song's numeric id in this level's registry.
        Registry<JukeboxSong> songs = level.registryAccess().lookupOrThrow(Registries.JUKEBOX_SONG);
        // Throws if the cytavo:digamma song is not registered.
        return songs.getId(songs.getOrThrow(SONG).value());
    }
}
