/*
 * Lazily loads and caches, per shrapnel Kind, the OBJ mesh and a Flywheel model built from it.
 * MODELS reads MESHES, so each mesh file is parsed once per cache lifetime and is shared by the
 * model and by the entity renderer.
 */
package com.cytavo.client.render;

/// Meshes and Flywheel models of the absorber's shrapnel pieces, drawn with the receiver's
/// texture.
public final class DfcShrapnelMeshes {
    static final net.minecraft.resources.Identifier TEXTURE =
        net.minecraft.resources.Identifier.parse("hbm:textures/block/models/core_receiver.png");

    /**
     * The switch covers every Kind and maps each to one file; for example, FRONT loads
     * cytavo:models/cytavo/dfc_receiver_shrapnels/framefront.obj. Adding a Kind without a case
     * here stops compilation.
     */
    static final dev.engine_room.flywheel.lib.util.RendererReloadCache<com.cytavo.entity.effect.AbsorberShrapnelEntity.Kind, com.hbm.render.loader.HFRWavefrontObject> MESHES =
        new dev.engine_room.flywheel.lib.util.RendererReloadCache<>(kind -> com.hbm.client.model.Meshes.load(
            net.minecraft.resources.Identifier.parse("cytavo:models/cytavo/dfc_receiver_shrapnels/" + switch (kind) {
                case CORE -> "core";
                case FRONT -> "framefront";
                case CORNER -> "framecorner";
                case CABLE -> "framecable";
                case BEAM -> "framebeam";
            } + ".obj")));

    /// Flywheel models, one mesh per group; the core's groups keep their vertex colours.
    public static final dev.engine_room.flywheel.lib.util.RendererReloadCache<com.cytavo.entity.effect.AbsorberShrapnelEntity.Kind, dev.engine_room.flywheel.api.model.Model> MODELS =
        new dev.engine_room.flywheel.lib.util.RendererReloadCache<>(kind -> {
            var mesh = MESHES.get(kind);
            var models = new java.util.ArrayList<dev.engine_room.flywheel.api.model.Model.ConfiguredMesh>();
            // One lit cutout material on the receiver texture is shared by the mesh of every
            // group.
            var material = dev.engine_room.flywheel.lib.material.SimpleMaterial
                .builderOf(com.hbm.client.render.flywheel.MeshPart.litCutout(TEXTURE)).build();
            for (var part : mesh.groups)
                models.add(new dev.engine_room.flywheel.api.model.Model.ConfiguredMesh(
                    material,
                    kind == com.cytavo.entity.effect.AbsorberShrapnelEntity.Kind.CORE
                        ? com.hbm.client.render.flywheel.PackedQuadMesh.ofColored(part, true)
                        : com.hbm.client.render.flywheel.PackedQuadMesh.of(part, mesh.smoothing())));
            return new dev.engine_room.flywheel.lib.model.SimpleModel(models);
        });

    private DfcShrapnelMeshes() {}
}
