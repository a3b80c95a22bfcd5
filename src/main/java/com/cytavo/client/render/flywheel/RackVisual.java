/*
 * Draws a storage rack with Flywheel instances: two pallet instances plus, for each of four slots,
 * the instances baked from the block state stored there. update() compares the block entity's
 * display list by reference with the last one seen and does nothing if it is the same object;
 * otherwise it reposes both pallets and rebuilds only the slots whose state object changed.
 * frame() runs update() every frame, and beforeFrame() registers light sections around the render
 * bounds. The local and world matrices are shared scratch, so each is rewritten before every use.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.LightBounds;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.storage.RackBlockEntity;
import com.cytavo.blocks.machine.storage.RackBlock;
import com.cytavo.client.render.RackPoses;
import com.cytavo.client.render.RackRenderer;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.ModelUtil;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.model.baked.BakedModelBufferer;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Flywheel counterpart of {@link RackRenderer}. The two pallet meshes are instanced directly; each
 * stored block is rebaked into instances only when its slot changes and reused for every frame after.
 */
public final class RackVisual extends AbstractBoundedBlockEntityVisual<RackBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {

	/**
	 * Built once per mesh id; index 0 holds the lower pallet group and index 1 the upper one,
	 * matching the half loop in update().
	 */
	private static final RendererReloadCache<Identifier, MeshPart[]> PALLETS = new RendererReloadCache<>(id -> {
		HFRWavefrontObject mesh = Meshes.load(id);
		Material material = MeshPart.litCutout(RackRenderer.PALLET);
		return new MeshPart[]{
				MeshPart.obj(mesh.groups[mesh.partId("palletLower")], mesh.smoothing(), material),
				MeshPart.obj(mesh.groups[mesh.partId("palletUpper")], mesh.smoothing(), material)
		};
	});

	/**
	 * The flag records whether collectCrumblingInstances hands this instance to the crumbling
	 * overlay.
	 */
	private record Part(TransformedInstance instance, boolean crumbling) {}

	private final TransformedInstance[] pallets = new TransformedInstance[2];
	/**
	 * One array of parts per slot (four slots); an empty array means the slot is air or has no
	 * instances yet.
	 */
	private final Part[][] boxes;

	/** Pose within the block, reused for the pallets and each stored block. */
	private final Matrix4f local = new Matrix4f();
	/**
	 * Block translation by visualPos multiplied by local, so local must be set first.
	 */
	private final Matrix4f world = new Matrix4f();

	/**
	 * Last display list seen, compared by reference; null before the first update, which makes
	 * that update rebuild every slot.
	 */
	private List<BlockState> boxesWere;
	/**
	 * Previous result of LightBounds.sections, passed back in on the next call.
	 */
	private @Nullable AABB lastLightBounds;

	public RackVisual(VisualizationContext context, RackBlockEntity blockEntity, float partialTick) {
		super(context, blockEntity, partialTick);
		// Every slot starts as an empty array so the delete loop in the first update finds nothing
		// to delete.
		boxes = new Part[4][0];
		MeshPart[] parts = PALLETS.get(RackRenderer.MESH);
		for (int half = 0; half < 2; half++) {
			pallets[half] = instancerProvider().instancer(InstanceTypes.TRANSFORMED, parts[half].model()).createInstance();
		}
		update();
	}

	private void update() {
		List<BlockState> boxes = blockEntity.displayStates();
		// A new list object triggers the rebuild even if its contents are equal; returning the
		// same list skips all work, pallet transforms included.
		if (boxes == this.boxesWere) return;
		Direction facing = blockEntity.getBlockState().getValue(RackBlock.FACING);
		RackPoses.world(local, facing);
		world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(local);
		// Half h covers slots 2h and 2h+1, so half 0 checks slots 0 and 1 and half 1 checks slots
		// 2 and 3.
		for (int half = 0; half < 2; half++) {
			// a pallet shows while either of its two slots holds a block
			boolean full = !boxes.get(half * 2).isAir() || !boxes.get(half * 2 + 1).isAir();
			pallets[half].setVisible(full);
			// The transform is written even when hidden. Packed light stays 0; this visual is a
			// ShaderLightVisual and registers light sections in beforeFrame.
			pallets[half].setTransform(world).light(0).setChanged();
		}
		for (int slot = 0; slot < 4; slot++) {
			// Block states are shared canonical instances, so a reference match means the slot is
			// unchanged and keeps its instances.
			if (boxesWere != null && boxes.get(slot) == boxesWere.get(slot)) continue;
			// Old instances must be deleted before the slot is replaced, or they would stay drawn
			// with no owner.
			for (Part part : this.boxes[slot]) part.instance().delete();
			this.boxes[slot] = new Part[0];
			BlockState state = boxes.get(slot);
			if (state.isAir()) continue;
			MovingBlockRenderState moving = new MovingBlockRenderState();
			// The stored block is baked through a moving-block render state and rebuilt with
			// ambient occlusion turned off on every material.
			RackPoses.extract(moving, blockEntity, state, true);
			Model source = BakedModelBufferer.INSTANCE.bufferMovingBlock(moving);
			Model model = ModelUtil.buildModel(source, render -> SimpleMaterial.builderOf(ModelUtil.getMaterial(render))
					.ambientOcclusion(false).build());
			// local is overwritten with this slot's pose, so world is recomputed; the pallet pose
			// set above no longer holds.
			RackPoses.stored(local, facing, slot);
			world.translation(visualPos.getX(), visualPos.getY(), visualPos.getZ()).mul(local);
			List<Part> drawn = new ArrayList<>();
			// Each baked mesh gets its own instancer keyed by mesh and material, and one instance
			// posed at the slot.
			for (Model.ConfiguredMesh part : model.meshes()) {
				Instancer<TransformedInstance> instancer = instancerProvider().instancer(InstanceTypes.TRANSFORMED,
						new SingleMeshModel(part.mesh(), part.material()));
				TransformedInstance instance = instancer.createInstance();
				instance.setTransform(world).light(0).setChanged();
				// only opaque, lit meshes take the crumbling overlay
				drawn.add(new Part(instance,
						part.material().transparency() == Transparency.OPAQUE && part.material().useLight()));
			}
			this.boxes[slot] = drawn.toArray(new Part[0]);
		}
		// Remembered only after every slot is processed, so the next call compares against the
		// list just drawn.
		boxesWere = boxes;
	}

	public void frame(DynamicVisual.Context context) {
		update();
	}

	public void beforeFrame() {
		// inflate(1) widens the bounds by one block on each side before the light sections are
		// chosen.
		lastLightBounds = LightBounds.sections(lightSections, getRenderBoundingBox().inflate(1), lastLightBounds);
	}

	@Override
	protected AABB getRenderBoundingBox() {
		return RackPoses.bounds(blockEntity);
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
		for (TransformedInstance pallet : pallets) consumer.accept(pallet);
		// Pallets are always offered; stored-block parts only when their crumbling flag was set at
		// build time.
		for (Part[] slot : boxes) for (Part part : slot) if (part.crumbling()) consumer.accept(part.instance());
	}

	@Override
	protected void _delete() {
		for (TransformedInstance pallet : pallets) pallet.delete();
		for (Part[] slot : boxes) for (Part part : slot) part.instance().delete();
	}
}
