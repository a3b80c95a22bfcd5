/*
 * Caches and geometry helpers for APR rendering. They cover the validated OBJ with its Core and
 * Funnel groups, a Flywheel mesh part for the funnel, and translucent preview cube models per
 * component role. Further helpers draw the same cube into a vertex buffer, sort a core's required
 * cells by role, and compute render bounds. The caches are RendererReloadCache instances, so their
 * contents are rebuilt on demand after a renderer reload.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.render.loader.HFRWavefrontObject;
import com.hbm.render.util.Vertices;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.apr.APRComponentBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.Materials;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public final class APRMeshes {
    public static final Identifier MODEL = Identifier.parse("cytavo:models/apr/apr_core_better.obj");
    public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/machines/reactors/apr/apr_core.png");
    /**
     * 24 entries, read four per quad to form six faces. coordinate() tests bits 4, 2 and 1 of each
     * entry to choose the x, y and z sides.
     */
    private static final byte[] CORNERS = {7, 3, 1, 5, 6, 7, 5, 4, 2, 6, 4, 0, 3, 2, 0, 1, 6, 2, 3, 7, 0, 4, 5, 1};

    private static final RendererReloadCache<Identifier, Parts> PARTS = new RendererReloadCache<>(key -> {
        var model = Meshes.load(key);
        // The length check plus set equality require exactly one Core group and one Funnel group,
        // in either order.
        if (model.groups.length != 2 || !Set.copyOf(model.getGroupNames()).equals(Set.of("Core", "Funnel"))) {
            throw new IllegalStateException("Unexpected APR mesh groups: " + model.getGroupNames());
        }
        return new Parts(model, model.partId("Core"), model.partId("Funnel"));
    });
    /**
     * The key is not used; the mesh always comes from parts(), which loads MODEL.
     */
    private static final RendererReloadCache<Identifier, MeshPart> FUNNEL = new RendererReloadCache<>(key -> {
        var parts = parts();
        return MeshPart.obj(parts.model().groups[parts.funnel()], true, MeshPart.litCutout(TEXTURE));
    });
    /**
     * One cube model per role, textured by previewTexture(role). The material is unlit, with no
     * overlay or cutout, uses order-independent transparency and writes colour only.
     */
    private static final RendererReloadCache<Integer, Model> PREVIEW = new RendererReloadCache<>(role -> {
        var material = SimpleMaterial.builderOf(Materials.TRANSLUCENT)
                .texture(previewTexture(role))
                .mipmap(false)
                .cutout(CutoutShaders.OFF)
                .light(LightShaders.SMOOTH)
                .useLight(false)
                .useOverlay(false)
                .ambientOcclusion(false)
                .cardinalLightingMode(CardinalLightingMode.OFF)
                .transparency(Transparency.ORDER_INDEPENDENT)
                .writeMask(WriteMask.COLOR)
                .backfaceCulling(true)
                .build();
        var mesh = PackedQuadMesh.builder(6);
        for (var i = 0; i < CORNERS.length; i++) {
            mesh.vertex(
                    coordinate(CORNERS[i], 4), coordinate(CORNERS[i], 2), coordinate(CORNERS[i], 1),
                    u(i), v(i), -1
            );
        }
        return new SingleMeshModel(mesh.build(), material);
    });

    private APRMeshes() {
    }

    public record Parts(HFRWavefrontObject model, int core, int funnel) {
    }

    public static Parts parts() {
        return PARTS.get(MODEL);
    }

    public static MeshPart funnel() {
        return FUNNEL.get(MODEL);
    }

    public static Model preview(int role) {
        return PREVIEW.get(role);
    }

    /**
     * Role 9 has its own outlet texture. Every other role indexes APRComponentBlock.Type, and
     * roles 1, 2 and 7 switch to the _plain sprite variant. A sprite id with path p becomes the
     * texture path textures/p.png in the same namespace.
     */
    public static Identifier previewTexture(int role) {
        if (role == 9) return Identifier.parse("cytavo:textures/block/apr/apr_outlet.png");
        var sprite = CursedBlocks.sprite(APRComponentBlock.Type.values()[role]);
        if (role == 1 || role == 2 || role == 7) sprite += "_plain";
        var id = Identifier.parse(sprite);
        return id.withPath("textures/" + id.getPath() + ".png");
    }

    private static float coordinate(int corner, int axis) {
        // Each axis spans 0.34375..0.65625, a cube 0.3125 wide centred in the block.
        return (corner & axis) == 0 ? 0.34375F : 0.65625F;
    }

    /**
     * The vertex's position within its quad (i & 3) picks UVs 0→(1,0), 1→(0,0), 2→(0,1), 3→(1,1).
     * v() below supplies the second component.
     */
    private static float u(int vertex) {
        return (vertex & 3) == 0 || (vertex & 3) == 3 ? 1.0F : 0.0F;
    }

    private static float v(int vertex) {
        return (vertex & 3) < 2 ? 0.0F : 1.0F;
    }

    /**
     * Emits the same inset cube as the PREVIEW models through a vertex consumer, shifted by a
     * block offset. It uses white colour and an upward normal for every face.
     */
    public static void previewCube(PoseStack.Pose pose, VertexConsumer buffer, BlockPos offset) {
        for (var i = 0; i < CORNERS.length; i++) {
            Vertices.emit(
                    buffer,
                    pose,
                    offset.getX() + coordinate(CORNERS[i], 4),
                    offset.getY() + coordinate(CORNERS[i], 2),
                    offset.getZ() + coordinate(CORNERS[i], 1),
                    -1,
                    u(i),
                    v(i),
                    0,
                    0.0F,
                    1.0F,
                    0.0F
            );
        }
    }

    /**
     * Groups the core's required cell positions into ten arrays indexed by role byte. Cells with
     * value 8 are skipped, so result[8] is always empty.
     */
    public static long[][] previewCells(APRCoreBlockEntity core) {
        var lists = new LongArrayList[10];
        for (var i = 0; i < lists.length; i++) lists[i] = new LongArrayList();
        for (var entry : core.requiredCells().long2ByteEntrySet()) {
            if (entry.getByteValue() != 8) lists[entry.getByteValue()].add(entry.getLongKey());
        }
        var result = new long[10][];
        for (var i = 0; i < result.length; i++) result[i] = lists[i].toLongArray();
        return result;
    }

    public static AABB bounds(APRCoreBlockEntity core) {
        var position = core.getBlockPos();
        var count = core.chamberCount();
        // With no chambers the radius is 3. Otherwise it is the outermost chamber's radius plus 1.
        var radius = count == 0 ? 3 : core.radius(count - 1) + 1;
        // Spans y − 5 to y + 3 vertically. The maximum x and z get +1 so the box covers the far
        // block; for example, radius 3 at x = 10 gives 7..14.
        return new AABB(
                position.getX() - radius, position.getY() - 5, position.getZ() - radius,
                position.getX() + radius + 1, position.getY() + 3, position.getZ() + radius + 1
        );
    }
}
