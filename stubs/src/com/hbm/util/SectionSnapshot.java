// Stand-in for the host mod (com.hbm): com.hbm.util.SectionSnapshot, written from the addon's callers.
package com.hbm.util;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * The sections of a chunk held for one edit: {@link #sections} holds the chunk's sections named
 * by the mask (bit i is section i, others null). Edits go to those sections; {@link #publish()}
 * ends the hold.
 */
public final class SectionSnapshot {
    public final LevelChunkSection[] sections;
    private final LevelChunk chunk;
    private boolean published;

    private SectionSnapshot(LevelChunk chunk, LevelChunkSection[] sections) {
        this.chunk = chunk;
        this.sections = sections;
    }

    public static SectionSnapshot capture(LevelChunk chunk, long mask) {
        LevelChunkSection[] live = chunk.getSections();
        LevelChunkSection[] held = new LevelChunkSection[live.length];
        for (int i = 0; i < live.length && i < 64; i++) if ((mask & (1L << i)) != 0L) held[i] = live[i];
        return new SectionSnapshot(chunk, held);
    }

    /** Ends the hold; false if it had already ended or the chunk no longer has these sections. */
    public boolean publish() {
        if (published) return false;
        published = true;
        LevelChunkSection[] live = chunk.getSections();
        for (int i = 0; i < sections.length; i++) if (sections[i] != null && (i >= live.length || live[i] != sections[i])) return false;
        chunk.markUnsaved();
        return true;
    }
}
