/*
 * Pairs a long id with a warning kind, and gives a codec that stores them under the keys id and
 * warning, with the warning written by its serialized name.
 */
package com.cytavo.items.special;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record AdvisorHistoryEntry(long id,AdvisorWarningKind warning) {
    public static final Codec<AdvisorHistoryEntry> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.LONG.fieldOf("id").forGetter(AdvisorHistoryEntry::id),
                    AdvisorWarningKind.CODEC.fieldOf("warning").forGetter(AdvisorHistoryEntry::warning)
            ).apply(instance, AdvisorHistoryEntry::new));
}
