/*
 * Renders a rotating light as instances: a rotor that always exists, plus a glowing dome and light
 * cones that exist only when the block state is powered at construction. The powered flag and the
 * facing pose are read once into fields and keep their first values. Each frame rebuilds the world
 * pose from the position and facing, rotates the rotor and cones by an angle from the block
 * entity's animation start, and tints every part from its dye colour. Models come from a per-part
 * cache that gives the rotor a lit textured material and the glow parts an unlit additive one.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.RenderTextures;
import com.hbm.client.render.flywheel.EffectVisuals;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.util.RegistryUtil;
import com.cytavo.blockentity.machine.SpinnyLightBlockEntity;
import com.cytavo.blocks.machine.SpinnyLightBlock;
import com.cytavo.client.render.SpinnyLightMeshes;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleCutoutShader;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class SpinnyLightVisual extends AbstractBoundedBlockEntityVisual<SpinnyLightBlockEntity> implements ShaderLightVisual,CulledDynamicVisual {
	final private TransformedInstance rotor;
	final private TransformedInstance dome;
	final private TransformedInstance cones;
	/**
	 * Fixed at construction, this flag decides whether the dome and cones exist at all and which
	 * light level the rotor and dome use.
	 */
	final private boolean powered = blockState.getValue(SpinnyLightBlock.POWERED);
	final private Matrix4f base = SpinnyLightMeshes.pose((Direction)blockState.getValue(SpinnyLightBlock.FACING));

	public SpinnyLightVisual(VisualizationContext context,SpinnyLightBlockEntity blockEntity,float partialTick) {
		super(context,blockEntity,partialTick);
		this.rotor = instancerProvider().instancer(InstanceTypes.TRANSFORMED,MODELS.get(Part.ROTOR)).createInstance();
		// Null when unpowered, which is why every later use checks for null.
		this.dome = powered ? instancerProvider().instancer(InstanceTypes.TRANSFORMED,MODELS.get(Part.DOME_ON)).createInstance() : null;
		this.cones = powered ? instancerProvider().instancer(InstanceTypes.TRANSFORMED,MODELS.get(Part.CONES)).createInstance() : null;
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		Matrix4f pose = new Matrix4f().translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(base);
		// The angle depends on the powered flag, the animation start and the partial tick.
		float angle = SpinnyLightMeshes.angle(powered,blockEntity.animationStart(),context.partialTick());
		DyeColor color = blockEntity.color();
		// The rotation is multiplied after the block pose, so it turns about the model's own Y
		// axis and not the world's.
		Matrix4f rotated = new Matrix4f(pose).rotateY((float)Math.toRadians(angle));
		// Full block and sky light, so a powered rotor and dome ignore world light.
		int light = powered ? LightTexture.FULL_BRIGHT : 0;
		rotor.overlay(OverlayTexture.NO_OVERLAY);
		// The rotor is tinted with the dye colour at full alpha.
		rotor.setTransform(rotated).colorArgb(SpinnyLightMeshes.color(color,1.0F)).light(light).setChanged();
		if (dome != null) {
			dome.overlay(OverlayTexture.NO_OVERLAY);
			// The dome takes the unrotated pose, so it stays still while the rotor and cones spin;
			// squaredColor gets false here and true for the cones, so the two glow parts are
			// tinted apart.
			dome.setTransform(pose).colorArgb(SpinnyLightMeshes.squaredColor(color,1.0F,false)).light(light).setChanged();
		}
		if (cones != null) {
			cones.overlay(OverlayTexture.NO_OVERLAY);
			// No light value is set for the cones, and their material has lighting turned off.
			cones.setTransform(rotated).colorArgb(SpinnyLightMeshes.squaredColor(color,1.0F,true)).setChanged();
		}
	}
	@Override
	protected AABB getRenderBoundingBox() {
		return new AABB(pos);
	}
	/**
	 * The box is inflated by 10 blocks on every side, which gives a 21-block cube, far wider than
	 * the one-block render box.
	 */
	@Override
	protected AABB visibleBounds() {
		return new AABB(pos).inflate(10);
	}
	@Override
	protected void _delete() {
		rotor.delete();
		if (dome != null) dome.delete();
		if (cones != null) cones.delete();
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
		// Only the rotor takes the crack overlay, and only when unpowered; the glow parts and the
		// full-bright rotor never get it.
		if (!powered) {
			consumer.accept(rotor);
		}
	}

	/**
	 * Each Part's model is built once by model() and then reused by every visual until the cache
	 * is reset.
	 */
	private static final RendererReloadCache<Part,Model> MODELS = new RendererReloadCache<>(SpinnyLightVisual::model);
	private enum Part {
		ROTOR,
		DOME_ON,
		CONES
	}
	private static Model model(Part part) {
		SpinnyLightMeshes.Parts parts = SpinnyLightMeshes.parts();
		SimpleMaterial.Builder base = SimpleMaterial.builderOf(MeshPart.litCutout(SpinnyLightMeshes.TEXTURE));
		// The rotor uses a lit cutout material with the mesh's texture.
		if (part == Part.ROTOR)
			return MeshPart.obj(parts.model().groups[part == Part.ROTOR ? parts.rotor() : parts.dome()],true,base.build()).model();
		// Unlit additive glow for the lit dome and light cones
		SimpleMaterial material = SimpleMaterial.builder()
				.texture(RenderTextures.WHITE).mipmap(false).useOverlay(false).useLight(false).light(LightShaders.NONE).ambientOcclusion(false).cardinalLightingMode(CardinalLightingMode.OFF).backfaceCulling(false)
				.cutout(new SimpleCutoutShader(RegistryUtil.id("cutout/zero.glsl")))
				.transparency(Transparency.ORDER_INDEPENDENT_ADDITIVE)
				.writeMask(WriteMask.COLOR)
				.fog(EffectVisuals.FADE)
				.build();
		// Cones come from a generated mesh and the dome from a group of the shared OBJ model, and
		// both use the glow material above.
		if (part == Part.CONES)
			return MeshPart.create(SpinnyLightMeshes.coneMesh(),material).model();
		return MeshPart.obj(parts.model().groups[parts.dome()],true,material).model();
	}
}
