// Stand-in for the host mod (com.hbm): com.hbm.inventory.material.MaterialShape, written from the addon's callers.
package com.hbm.inventory.material;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * A form a material's items take (ingot, dust, plate …). Its item tags are c:&lt;prefix&gt;s/&lt;name&gt; for
 * common materials and hbm:&lt;prefix&gt;s/&lt;name&gt; for the host's private groups.
 */
public enum MaterialShape {
    INGOT("ingot"),
    DUST("powder"),
    NUGGET("nugget"),
    PLATE("plate"),
    BILLET("billet"),
    CRYSTAL("crystal"),
    CAST_PLATE("plate_cast"),
    WELDED_PLATE("plate_welded"),
    FINE_WIRE("wire_fine"),
    LIGHT_RECEIVER("receiver_light"),
    BARREL_LIGHT("barrel_light"),
    MECHANISM("mechanism"),
    GRIP("grip");

    private final String prefix;

    MaterialShape(String prefix) {
        this.prefix = prefix;
    }

    /** The item id prefix: items are named prefix_material. */
    public String prefix() {
        return prefix;
    }

    /** The common tag of this shape of the named material. */
    public TagKey<Item> tag(String material) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", prefix + "s/" + material));
    }

    /** The host's own tag of this shape of the named group. */
    public TagKey<Item> privateTag(String group) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("hbm", prefix + "s/" + group));
    }
}
