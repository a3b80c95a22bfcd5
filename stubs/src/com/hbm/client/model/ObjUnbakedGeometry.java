// Stand-in for the host mod (com.hbm): com.hbm.client.model.ObjUnbakedGeometry, written from the addon's callers.
package com.hbm.client.model;

import com.hbm.render.loader.HFRWavefrontObject;
import com.mojang.blaze3d.platform.Transparency;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;

import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/** Bakes groups of OBJ meshes into block quads. */
public final class ObjUnbakedGeometry {
    private ObjUnbakedGeometry() {
    }

    public static QuadCollection bakeGroups(List<Group> groups, float x, float y, float z) {
        return bakeGroups(groups, List.of(), x, y, z, null);
    }

    /** Bakes the groups, and the translucent groups after them, moved by (x, y, z). */
    public static QuadCollection bakeGroups(List<Group> groups, List<Group> translucent, float x, float y, float z,
            @Nullable Overrides overrides) {
        // Always an empty quad collection here, so no group, translucent group or override is
        // baked, unlike the host, which bakes them into quads.
        return QuadCollection.EMPTY;
    }

    /** Bakes the parts with the body material, then again with the overlay material. */
    public static QuadCollection bakeGroupsWithOverlay(HFRWavefrontObject mesh, String[] parts, Material.Baked body,
            Material.Baked overlay, ModelState pose, float x, float y, float z, int overlayTint) {
        // Always empty here as well: neither the body pass nor the overlay pass yields quads, and
        // the tint is ignored.
        return QuadCollection.EMPTY;
    }

    /** Per-group-name exceptions to the default baking (null for none). */
    public record Overrides(String @Nullable [] emissive, String @Nullable [] shaded, String @Nullable [] tinted,
            String @Nullable [] noCull, boolean ambientOcclusion) {
        public Overrides(String @Nullable [] emissive, String @Nullable [] shaded, String @Nullable [] tinted,
                String @Nullable [] noCull) {
            this(emissive, shaded, tinted, noCull, false);
        }
    }

    /** Some groups (null: all) of a mesh with one material, posed. */
    public record Group(HFRWavefrontObject mesh, String @Nullable [] parts, Material.Baked material, ModelState pose,
            Transparency transparency, boolean smooth, float uScale, float vScale, int color) {
        public Group(HFRWavefrontObject mesh, String @Nullable [] parts, Material.Baked material, ModelState pose) {
            this(mesh, parts, material, pose, Transparency.TRANSPARENT, false);
        }

        public Group(HFRWavefrontObject mesh, String @Nullable [] parts, Material.Baked material, ModelState pose,
                Transparency transparency, boolean smooth) {
            this(mesh, parts, material, pose, transparency, smooth, 1F, 1F, -1);
        }

        /** The group baked without transparency. */
        public static Group opaque(HFRWavefrontObject mesh, String @Nullable [] parts, Material.Baked material, ModelState pose) {
            return new Group(mesh, parts, material, pose, Transparency.NONE, false);
        }

        /** Cutout, posed by a raw matrix. */
        public static Group rawCutout(HFRWavefrontObject mesh, String @Nullable [] parts, Material.Baked material, Matrix4fc pose) {
            // The matrix argument is ignored and the group takes the Boxes.IDENTITY pose, where
            // the host's factory poses the group by that matrix.
            return new Group(mesh, parts, material, Boxes.IDENTITY, Transparency.TRANSPARENT, false);
        }

        /** Smooth-shaded, posed by a raw matrix. */
        public static Group rawSmooth(HFRWavefrontObject mesh, String @Nullable [] parts, Material.Baked material, Matrix4fc pose) {
            // As in rawCutout, the matrix is ignored in favour of Boxes.IDENTITY.
            return new Group(mesh, parts, material, Boxes.IDENTITY, Transparency.TRANSPARENT, true);
        }
    }
}
