// Stand-in for the host mod (com.hbm): com.hbm.tags.HbmEntityTypeTags, written from the addon's callers.
package com.hbm.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/** The host's entity type tags. */
public final class HbmEntityTypeTags {
    public static final TagKey<EntityType<?>> RADIATION_IMMUNE = TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("hbm", "radiation_immune"));

    private HbmEntityTypeTags() {
    }
}
