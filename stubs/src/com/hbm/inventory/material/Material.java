// Stand-in for the host mod (com.hbm): com.hbm.inventory.material.Material, written from the addon's callers.
package com.hbm.inventory.material;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/**
 * A material: its numeric id, tags, smelting behaviour and three colours (light, dark, mid), the mod
 * that owns it, the shapes its mod generates items for ({@link #autoShapes}), the shapes it has items
 * of otherwise, and item ids that differ from prefix_name. Built with {@link #define}, then
 * {@link #register}ed.
 */
public final class Material {
    public final short id;
    public final MaterialTags tags;
    public final SmeltingBehavior smelting;
    public final int colorLight;
    public final int colorDark;
    public final int colorMid;
    private String owner = "hbm";
    private final Set<MaterialShape> autoShapes = new LinkedHashSet<>();
    private final Set<MaterialShape> memberShapes = new LinkedHashSet<>();
    private final Map<MaterialShape, String> namedIds = new EnumMap<>(MaterialShape.class);

    private Material(short id, MaterialTags tags, SmeltingBehavior smelting, int colorLight, int colorDark, int colorMid) {
        this.id = id;
        this.tags = tags;
        this.smelting = smelting;
        this.colorLight = colorLight;
        this.colorDark = colorDark;
        this.colorMid = colorMid;
    }

    public static Material define(short id, MaterialTags tags, SmeltingBehavior smelting, int colorLight, int colorDark, int colorMid) {
        return new Material(id, tags, smelting, colorLight, colorDark, colorMid);
    }

    public Material owner(String owner) {
        this.owner = owner;
        return this;
    }

    public String owner() {
        return owner;
    }

    public Material autoShapes(MaterialShape... shapes) {
        Collections.addAll(autoShapes, shapes);
        return this;
    }

    public Set<MaterialShape> autoShapes() {
        return Collections.unmodifiableSet(autoShapes);
    }

    public Material addMemberShapes(MaterialShape... shapes) {
        Collections.addAll(memberShapes, shapes);
        return this;
    }

    public Material addNamedId(MaterialShape shape, String id) {
        namedIds.put(shape, id);
        return this;
    }

    /** The item id of the shape when it is not prefix_name, else null. */
    public @Nullable String namedId(MaterialShape shape) {
        return namedIds.get(shape);
    }

    public String name() {
        return tags.name();
    }

    /** The tag of the material's items of the shape. */
    public TagKey<Item> tag(MaterialShape shape) {
        return tags.tag(shape);
    }

    /** Adds the material to the registry; a second material of the same id throws. */
    public Material register() {
        MaterialRegistry.register(this);
        return this;
    }

    public String toString() {
        return "Material[" + id + " " + name() + "]";
    }
}
