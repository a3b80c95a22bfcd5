// Stand-in for the host mod (com.hbm): com.hbm.inventory.material.MaterialTagRegistry, written from the addon's callers.
package com.hbm.inventory.material;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;

/** The host's material tags that are not one registered material, and the dye tags. */
public final class MaterialTagRegistry {
    public static final MaterialTags SRN = MaterialTags.of("schrabidate");
    public static final MaterialTags BIGMT = MaterialTags.of("bigmt");
    public static final MaterialTags ANY_BISMOIDBRONZE = MaterialTags.anyOf("any_bismoidbronze", new MaterialTags[] {MaterialTags.of("bismoidbronze")});
    public static final MaterialTags ANY_HARDPLASTIC = MaterialTags.anyOf("any_hardplastic", new MaterialTags[] {MaterialTags.of("pc"), MaterialTags.of("pvc")});

    private MaterialTagRegistry() {
    }

    /** The dye tag of the colour (c:dyes/&lt;color&gt;). */
    public static TagKey<Item> dye(DyeColor color) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "dyes/" + color.name().toLowerCase(java.util.Locale.ROOT)));
    }
}
