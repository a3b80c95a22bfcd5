/*
 * Draws an RBMK rod column: up to sixteen rod instances, one per block level, and a single glow
 * instance made of stacked horizontal quads. The glow mesh is cached per column height. write runs
 * from the constructor, frame and update. It skips all work unless column height, rod color, glow
 * profile, rod presence or brightness changed. register attaches this visual to three block entity
 * types.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.blockentity.machine.rbmk.RBMKRodBlockEntity;
import com.hbm.blockentity.machine.rbmk.RbmkParams;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.client.render.flywheel.RBMKFuelRodVisual;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKFuelColor;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.render.SourceFloatTintInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;
import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import java.util.function.Consumer;

import net.minecraft.util.ARGB;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/** Flywheel visual for RBMK fuel rods and their glow. */
public final class RBMKFuelGlowVisual extends AbstractBoundedBlockEntityVisual<RBMKRodBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	/**
	 * Builds (layers - 1) * 4 + 1 unit squares spaced 0.25 apart. For example, 3 layers give 9
	 * quads at y = 0, 0.25 … 2.0, which start 0.75 up once posed. Heights outside 1..16 throw.
	 */
	private static final RendererReloadCache<Integer, Model> GLOWS = new RendererReloadCache<>(layers -> {
		if (layers < 1 || layers > 16) throw new IllegalArgumentException("Invalid RBMK layer count " + layers);
		int quads = (layers - 1) * 4 + 1;
		PackedQuadMesh.Builder mesh = PackedQuadMesh.builder(quads);
		for (int row = 0; row < quads; row++) {
			float y = row * 0.25F;
			mesh.vertex(-0.5, y, -0.5, -1).vertex(-0.5, y, 0.5, -1)
				.vertex(0.5, y, 0.5, -1).vertex(0.5, y, -0.5, -1);
		}
		return new SingleMeshModel(mesh.build(), RBMKFuelRodVisual.GLOW_MATERIAL);
	});
	/**
	 * Sixteen rods match the highest allowed layer count; rods at an index at or beyond the
	 * current height stay hidden.
	 */
	private final TransformedInstance[] rods = new TransformedInstance[16];
	private final SourceFloatTintInstance glow;
	private final Matrix4f pose = new Matrix4f();
	/**
	 * The -1 starts never equal a real height or profile check, so the first write always runs.
	 */
	private int lastLayers = -1, lastColor, lastProfile = -1;
	private boolean lastHasRod, lastGlow;

	public RBMKFuelGlowVisual(VisualizationContext context, RBMKRodBlockEntity owner, float partial) {
		super(context, owner, partial);
		Model rodModel = RBMKFuelRodVisual.ROD_PART.model();
		for (int i = 0; i < rods.length; i++)
			rods[i] = instancerProvider().instancer(InstanceTypes.TRANSFORMED, rodModel).createInstance();
		int layers = RbmkParams.columnHeight();
		// The glow starts on the mesh for the height at construction, so later height changes only
		// move it.
		glow = instancerProvider().instancer(SourceFloatTintInstance.TYPE, GLOWS.get(layers)).createInstance();
		write();
	}
	public static void register() {
		SimpleBlockEntityVisualizer.builder(ModBlockEntities.RBMK_ROD.get()).factory(RBMKFuelGlowVisual::new).apply();
		SimpleBlockEntityVisualizer.builder(ModBlockEntities.RBMK_ROD_REASIM.get()).factory(RBMKFuelGlowVisual::new).apply();
		SimpleBlockEntityVisualizer.builder(CursedBlockEntities.RBMK_REALERSIM.get()).factory(RBMKFuelGlowVisual::new).apply();
	}

	private void write() {
		int layers = RbmkParams.columnHeight();
		// ARGB.opaque forces full alpha, so the comparison below ignores the stored alpha.
		int color = ARGB.opaque(blockEntity.rodColor);
		int profile = blockEntity.cursed$glowProfile();
		// Glow counts as bright only when fluxQuantity is above 5.
		boolean fuel = blockEntity.hasRod, bright = blockEntity.fluxQuantity > 5;
		// On the first call lastLayers is -1, so the height-change move below is skipped.
		// stealInstance moves the same glow object onto the other mesh's instancer instead of
		// creating a new one.
		if (lastLayers == layers && lastColor == color && lastProfile == profile && lastHasRod == fuel && lastGlow == bright) return;
		// Column height changed: move the glow instance onto the mesh for the new height.
		if (lastLayers >= 0 && lastLayers != layers)
			instancerProvider().instancer(SourceFloatTintInstance.TYPE, GLOWS.get(layers)).stealInstance(glow);
		for (int i = 0; i < rods.length; i++) {
			// A rod shows only with fuel present and i below the height. Each sits at the block
			// centre in x and z, i blocks above the base.
			rods[i].setVisible(fuel && i < layers);
			if (fuel && i < layers)
				rods[i].setTransform(pose.translation(visualPos.getX() + 0.5f, visualPos.getY() + i, visualPos.getZ() + 0.5f))
					.light(0).colorArgb(color).setChanged();
		}
		// Glow needs both fuel and brightness; otherwise it is hidden and its pose left as it was.
		glow.setVisible(fuel && bright);
		if (fuel && bright) {
			// The glow is tinted by the profile's color at alpha 0.1.
			glow.setTransform(pose.translation(visualPos.getX() + 0.5f, visualPos.getY() + 0.75f, visualPos.getZ() + 0.5f))
				.light(0).color(CursedRBMKFuelColor.red(profile), CursedRBMKFuelColor.green(profile),
					CursedRBMKFuelColor.blue(profile), .1f).setChanged();
		}
		// These values are recorded only after all instances are written, so an unchanged state
		// returns early on the next call.
		lastLayers = layers; lastColor = color; lastProfile = profile; lastHasRod = fuel; lastGlow = bright;
	}

	@Override public void frame(DynamicVisual.Context context) { write(); }
	@Override public void update(float partial) { write(); }
	/**
	 * The box is fixed regardless of current height: 17 blocks tall plus one block of inflate on
	 * every side.
	 */
	@Override protected AABB getRenderBoundingBox() { return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 17, pos.getZ() + 1).inflate(1); }
	/**
	 * Only rods are offered for crumbling; the glow is left out.
	 */
	@Override public void collectCrumblingInstances(Consumer<Instance> consumer) { for (TransformedInstance rod : rods) consumer.accept(rod); }
	/**
	 * All sixteen rods are deleted, hidden or not, along with the glow.
	 */
	@Override protected void _delete() { for (TransformedInstance rod : rods) rod.delete(); glow.delete(); }
}
