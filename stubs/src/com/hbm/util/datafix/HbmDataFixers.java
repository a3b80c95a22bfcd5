// Stand-in for the host mod (com.hbm): com.hbm.util.datafix.HbmDataFixers, written from the addon's callers.
package com.hbm.util.datafix;

import com.mojang.datafixers.DSL;

/** The kinds of saved data the host's fixes rewrite. */
public final class HbmDataFixers {
    public static final DSL.TypeReference CHUNK = () -> "chunk";
    public static final DSL.TypeReference ENTITY_CHUNK = () -> "entity_chunk";
    public static final DSL.TypeReference PLAYER = () -> "player";
    public static final DSL.TypeReference STRUCTURE = () -> "structure";
    public static final DSL.TypeReference SEALED_ITEMS = () -> "sealed_items";

    private HbmDataFixers() {
    }
}
