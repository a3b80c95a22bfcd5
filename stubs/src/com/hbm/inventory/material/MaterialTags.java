// Stand-in for the host mod (com.hbm): com.hbm.inventory.material.MaterialTags, written from the addon's callers.
package com.hbm.inventory.material;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * The item tags of one material name, per shape: a common material ({@link #of}) uses the common tags,
 * a group of materials ({@link #anyOf}) the host's private tags that its members' items join.
 */
public final class MaterialTags {
    private final String name;
    private final boolean group;
    private final List<MaterialTags> members;

    private MaterialTags(String name, boolean group, List<MaterialTags> members) {
        this.name = name;
        this.group = group;
        this.members = members;
    }

    public static MaterialTags of(String name) {
        return new MaterialTags(name, false, List.of());
    }

    public static MaterialTags anyOf(String name, MaterialTags[] members) {
        return new MaterialTags(name, true, List.of(members));
    }

    public String name() {
        return name;
    }

    public TagKey<Item> tag(MaterialShape shape) {
        return group ? shape.privateTag(name) : shape.tag(name);
    }

    public TagKey<Item> crystal() {
        return tag(MaterialShape.CRYSTAL);
    }

    public TagKey<Item> receiverLight() {
        return tag(MaterialShape.LIGHT_RECEIVER);
    }

    public TagKey<Item> barrelLight() {
        return tag(MaterialShape.BARREL_LIGHT);
    }

    public TagKey<Item> mechanism() {
        return tag(MaterialShape.MECHANISM);
    }

    public TagKey<Item> grip() {
        return tag(MaterialShape.GRIP);
    }

    public String toString() {
        return name;
    }
}
