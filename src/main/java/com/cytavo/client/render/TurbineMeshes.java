/*
 * Loads the turbine component mesh and the flywheel mesh, checks that each has exactly the
 * expected group names, and builds retained models for the shaft, the blades and every flywheel
 * surface. The result is cached in one volatile field until reload() clears it. Renderers use the
 * cached record both ways: as models, and as meshes plus group ids for drawing natively.
 * wheelIndex gives the first of two surface entries for a size, and the caller adds 0 or 1 to pick
 * a surface. skin maps a skin to its base texture.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.turbine.TurbinePart;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;

import java.util.Set;

import net.minecraft.resources.Identifier;

/// Client model and texture identities for the modular turbine parts.
public final class TurbineMeshes {

    public static final Identifier EXPORT = Identifier.parse("cytavo:models/modular_turbines/export.obj");
    public static final Identifier FLYWHEEL = Identifier.parse("cytavo:models/modular_turbines/flywheel.obj");
    public static final Identifier GENERATOR = Identifier.parse("cytavo:models/modular_turbines/gen3x3.obj");
    public static final Identifier HARDWARE = Identifier.parse("cytavo:textures/_integrated/machines/modular_turbines/texture1.png");
    public static final Identifier SOLID = Identifier.parse("cytavo:textures/solid.png");
    /// Exact group names of the flywheel model, two surfaces per size.
    public static final String[] FLYWHEEL_PARTS = {
            "Flywheel2x2", "Flywheel2x2.001",
            "Flywheel3x3", "Flywheel3x3.001",
            "Flywheel5x5", "Flywheel5x5.001",
            "Flywheel7x7", "Flywheel7x7.001",
            "Flywheel9x9", "Flywheel9x9.001",
    };
    /**
     * Exact group set of the component mesh; parts() compares it both by size and by contents.
     */
    private static final Set<String> EXPORT_PARTS = Set.of(
            "Shaft", "Block2_3", "Tube2", "Tube5", "Block5", "Block7", "Block9",
            "Tube7", "Tube9", "Tube9.001", "Tube7.001", "Tube5.001", "Tube3.001",
            "Tube2.001", "Core", "Blades");
    /**
     * Null until the first parts() call, and again after reload(); being volatile, a record
     * written by one thread is seen fully built by readers.
     */
    private static volatile Parts parts;

    /// Loaded meshes together with the group ids and retained models built from them.
    public record Parts(HFRWavefrontObject mesh, HFRWavefrontObject flywheel, int shaftId, int bladeId, int[] wheelIds,
                        Model shaft, Model blades, Model[] wheels) {
    }

    private TurbineMeshes() {
    }

    public static Identifier skin(TurbinePart.Skin skin) {
        // Only the suffix varies; GLASS, for example, yields texture0_glass.png.
        String suffix = switch (skin) {
            case DEFAULT -> "";
            case GLASS -> "_glass";
            case SMOOTH -> "_smooth";
            case GLASS_SMOOTH -> "_glass_smooth";
        };
        return Identifier.parse("cytavo:textures/_integrated/machines/modular_turbines/texture0" + suffix + ".png");
    }

    /// Maps a flywheel size to the index of its first piece in FLYWHEEL_PARTS.
    public static int wheelIndex(int size) {
        // Each size owns two adjacent entries; size 5 gives 4, so "Flywheel5x5" is at 4 and
        // "Flywheel5x5.001" is at 5. Sizes such as 4 or 6 throw.
        return switch (size) {
            case 2 -> 0;
            case 3 -> 2;
            case 5 -> 4;
            case 7 -> 6;
            case 9 -> 8;
            default -> throw new IllegalArgumentException("Invalid flywheel size " + size);
        };
    }

    /// Loads the meshes once, checks their groups and builds the retained models.
    public static Parts parts() {
        // Reading the field once keeps the null check and the returned value on the same record.
        Parts loaded = parts;
        if (loaded != null) return loaded;
        HFRWavefrontObject mesh = Meshes.load(EXPORT);
        HFRWavefrontObject wheel = Meshes.load(FLYWHEEL);
        // Set.copyOf collapses duplicate names, so the length check is what rejects a mesh with a
        // repeated group.
        if (mesh.groups.length != EXPORT_PARTS.size() || !Set.copyOf(mesh.getGroupNames()).equals(EXPORT_PARTS))
			throw new IllegalStateException("Unexpected turbine component mesh groups " + mesh.getGroupNames());
        if (wheel.groups.length != FLYWHEEL_PARTS.length || !Set.copyOf(wheel.getGroupNames()).equals(Set.of(FLYWHEEL_PARTS)))
            throw new IllegalStateException("Unexpected turbine flywheel groups " + wheel.getGroupNames());
        // The shaft and the blades share one hardware material; the blades derive their material
        // from it.
        Material hardwareMaterial = MeshPart.litCutout(HARDWARE);
        Model shaft = MeshPart.obj(mesh.groups[mesh.partId("Shaft")], true, hardwareMaterial).model();
        // Backface culling is off, so both sides of the blade surfaces are drawn.
        Model blades = MeshPart.obj(
                mesh.groups[mesh.partId("Blades")], true,
                SimpleMaterial.builderOf(hardwareMaterial).backfaceCulling(false).build()).model();
        Model[] models = new Model[FLYWHEEL_PARTS.length];
        int[] ids = new int[models.length];
        // Keeps each group index next to its model, so the native renderer can draw the same group
        // by id.
        for (int i = 0; i < models.length; i++) {
            ids[i] = wheel.partId(FLYWHEEL_PARTS[i]);
            models[i] = MeshPart.obj(wheel.groups[ids[i]], true, MeshPart.litCutout(SOLID)).model();
        }
        // The record keeps both raw meshes, so drawing by group id works without the retained
        // models.
        loaded = new Parts(mesh, wheel, mesh.partId("Shaft"), mesh.partId("Blades"), ids, shaft, blades, models);
        parts = loaded;
        return loaded;
    }

    /// Drops the cached parts so they are rebuilt on next use.
    public static void reload() {
        // The next parts() call reloads both meshes and checks them again.
        parts = null;
    }
}
