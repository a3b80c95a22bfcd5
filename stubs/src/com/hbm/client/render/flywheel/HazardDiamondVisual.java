// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.HazardDiamondVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.inventory.fluid.HazardSymbol;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.UvTransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractVisual;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** NFPA hazard diamonds drawn as labels (background, three numbers, symbol). Mixin target. */
public class HazardDiamondVisual extends AbstractVisual {
    private static final Material MATERIAL = MeshPart.litCutout(
            Identifier.fromNamespaceAndPath("hbm", "textures/models/misc/danger_diamond.png"));
    private static final MeshPart PART = MeshPart.create(PackedQuadMesh.builder(1).build(), MATERIAL);

    private final UvTransformedInstance[][] labels;
    private final Matrix4f[] lastPoses;
    private final int[] lastHealth;
    private final int[] lastFlame;
    private final int[] lastReact;
    private final HazardSymbol[] lastSymbols;
    private final boolean[] visible;

    public HazardDiamondVisual(VisualizationContext context, Level level, BlockPos pos, int numLabels) {
        super(context, level, 0F);
        labels = new UvTransformedInstance[numLabels][5];
        lastPoses = new Matrix4f[numLabels];
        for (int i = 0; i < numLabels; i++) lastPoses[i] = new Matrix4f();
        lastHealth = new int[numLabels];
        lastFlame = new int[numLabels];
        lastReact = new int[numLabels];
        lastSymbols = new HazardSymbol[numLabels];
        visible = new boolean[numLabels];
    }

    /**
     * The body is empty in this stub, so labels stays all null and nothing is drawn or cached,
     * whereas the host's visual writes each label's instances from these values.
     */
    public void update(int label, Matrix4fc pose, int roundedHealth, int roundedFlame, int roundedReact, HazardSymbol symbol) {
    }

    public void hide(int label) {
        visible[label] = false;
    }

    private void write(int label, UvTransformedInstance instance, Matrix4fc pose, float x, float y, float z, float sx,
            float sy, float u1, float u2, float v1, float v2) {
    }

    @Override
    protected void _delete() {
    }
}
