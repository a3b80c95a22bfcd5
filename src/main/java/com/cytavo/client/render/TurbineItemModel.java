/*
 * Bakes an item model for modular turbine component blocks from rotor, blade, flywheel and housing
 * meshes. bake() maps the item base id to its TurbineComponentBlock and builds a fixed list of
 * Unit records from the part's role and size. It wraps them in a Draw that serves two paths:
 * immediate submission through SpecialModelRenderer, and instanced rendering through a Visual that
 * holds one Flywheel instance per unit. Unit poses are computed once, facing north at rotor angle
 * zero, and combined with the incoming item transform on every frame.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.turbine.TurbinePart;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.cytavo.client.CursedItemVisuals;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Serialized as a single field named base, which must name an item model under item/ whose
 * stripped path is a turbine component block id.
 */
public record TurbineItemModel(net.minecraft.resources.Identifier base) implements ItemModel.Unbaked {
	public static final MapCodec<TurbineItemModel> MAP_CODEC = net.minecraft.resources.Identifier.CODEC.fieldOf("base")
			.xmap(TurbineItemModel::new, TurbineItemModel::base);

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// Declares base as a dependency; bake() later reads its properties through
		// DynamicSpecialWrapper.properties.
		resolver.markDependency(base);
	}

	@Override
	public MapCodec<TurbineItemModel> type() {
		return MAP_CODEC;
	}

	/**
	 * Registers the codec under cytavo:modular_turbine_component and passes the same id to
	 * CursedItemVisuals.include.
	 */
	public static void registerItemModel(BiConsumer<net.minecraft.resources.Identifier, MapCodec<? extends ItemModel.Unbaked>> registrar) {
		net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.parse("cytavo:modular_turbine_component");
		registrar.accept(id, MAP_CODEC);
		CursedItemVisuals.include(id);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		// base must lie under item/. Stripping those five characters gives the block id, so
		// cytavo:item/x becomes cytavo:x.
		if (!base.getPath().startsWith("item/"))
			throw new IllegalArgumentException("Turbine item base is outside item models: " + base);
		net.minecraft.resources.Identifier id = base.withPath(path -> path.substring(5));
		// The cast throws ClassCastException if the stripped id names a block of another class,
		// and getValueOrThrow throws if no such block exists.
		TurbineComponentBlock block = (TurbineComponentBlock)net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValueOrThrow(
				net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.BLOCK, id)
		);
		TurbinePart part = block.part();
		// CORE parts are refused, so units() only ever receives non-core roles from here.
		if (part.role() == TurbinePart.Role.CORE)
			throw new IllegalArgumentException("Turbine core uses its baked block item");
		Unit[] units = units(part);
		// For example, shaftHeight 1 gives size 3; common then moves points down by size/2 = 1.5
		// model units and scales by 0.5/3, so that offset becomes -0.25.
		int size = part.shaftHeight() * 2 + 1;
		Matrix4f common = new Matrix4f()
				.scaling(0.5f)
				.scale((float)(1d / size))
				.translate(0f, (float)-(size / 2d), 0f);
		return new DynamicSpecialWrapper<>(
				new Draw(units),
				(_, _, _) -> null,
				false,
				DynamicSpecialWrapper.properties(context, base),
				CytavoItemFrames.local(1.9d, 0.24d, common),
				transform
		);
	}

	/**
	 * One drawable piece: mesh and part id for the immediate path, model for the instanced path, a
	 * fixed pose, the immediate render type, and a gray tint where 1 means untinted.
	 */
	private record Unit(
			HFRWavefrontObject mesh,
			int id,
			Model model,
			Matrix4f pose,
			RenderType type,
			float tint
	) {}

	/**
	 * Units are built in order: the shaft, then role-specific rotating parts, then the static
	 * housing.
	 */
	private static Unit[] units(TurbinePart part) {
		ArrayList<Unit> result = new ArrayList<>();
		var parts = TurbineMeshes.parts();
		// The rotor matrix is copied for each unit, so every moving part starts from the same
		// north-facing, angle-zero base.
		Matrix4f rotor = TurbineMotion.rotor(new Matrix4f(), part, Direction.NORTH, 0f);
		unit(
				result,
				parts.mesh(),
				parts.shaftId(),
				parts.shaft(),
				TurbineMotion.shaft(new Matrix4f(rotor), part),
				RenderTypes.entityCutoutCull(TurbineMeshes.HARDWARE),
				1f
		);
		if (part.role() == TurbinePart.Role.BLADES)
			for (int copy = 0; copy < 2; copy++)
				unit(
						result,
						parts.mesh(),
						parts.bladeId(),
						parts.blades(),
						TurbineMotion.blade(new Matrix4f(rotor), Direction.NORTH, part.size(), copy),
						RenderTypes.entityCutout(TurbineMeshes.HARDWARE),
						1f
				);
		else if (part.role() == TurbinePart.Role.FLYWHEEL) {
			int index = TurbineMeshes.wheelIndex(part.size());
			// Flywheels up to size 3 get two copies and larger ones get one; each copy has two
			// surfaces with consecutive ids starting at wheelIndex(size), tinted 0.539 and 0.195.
			for (int copy = 0; copy < (part.size() <= 3 ? 2 : 1); copy++)
				for (int surface = 0; surface < 2; surface++)
					unit(
							result,
							parts.flywheel(),
							parts.wheelIds()[index + surface],
							parts.wheels()[index + surface],
							TurbineMotion.flywheel(new Matrix4f(rotor), part.size(), copy),
							TurbineRenderTypes.flywheel(surface == 0),
							surface == 0 ? 0.539f : 0.195f
					);
		}
		// Static parts share one north-facing body matrix, which staticUnit copies for each unit.
		Matrix4f body = TurbineMotion.body(new Matrix4f(), Direction.NORTH);
		switch (part.role()) {
			case BLADES -> {
				net.minecraft.resources.Identifier skin = TurbineMeshes.skin(part.skin());
				staticUnit(
						result,
						parts.mesh(),
						"Tube" + part.size() + ".001",
						skin,
						body,
						true
				);
				// Sizes up to 3 share the Tube2 hardware group, while larger ones use Tube
				// followed by their size.
				staticUnit(
						result,
						parts.mesh(),
						part.size() <= 3 ? "Tube2" : "Tube" + part.size(),
						TurbineMeshes.HARDWARE,
						body,
						false
				);
			}
			case GENERATOR -> {
				// Every group in the generator mesh is drawn with the one generator texture.
				HFRWavefrontObject generator = Meshes.load(TurbineMeshes.GENERATOR);
				net.minecraft.resources.Identifier texture = net.minecraft.resources.Identifier.parse(
						"cytavo:textures/_integrated/machines/modular_turbines/generator3x3.png"
				);
				for (String name : generator.getGroupNames())
					staticUnit(result, generator, name, texture, body, false);
			}
			// Shaft and flywheel parts have no static housing.
			case SHAFT, FLYWHEEL -> {}
			// Any other role gets a block housing, shared as Block2_3 for sizes up to 3.
			default -> staticUnit(
					result,
					parts.mesh(),
					part.size() <= 3 ? "Block2_3" : "Block" + part.size(),
					TurbineMeshes.HARDWARE,
					body,
					false
			);
		}
		return result.toArray(Unit[]::new);
	}

	private static void staticUnit(
			ArrayList<Unit> output,
			HFRWavefrontObject mesh,
			String name,
			net.minecraft.resources.Identifier texture,
			Matrix4f pose,
			boolean doubleSided
	) {
		int id = mesh.partId(name);
		Material material = MeshPart.litCutout(texture);
		// Double-sided parts turn off backface culling in the instanced material and use the
		// non-culling entity cutout type in the immediate path, so both paths show back faces
		// alike.
		if (doubleSided)
			material = SimpleMaterial.builderOf(material)
					.backfaceCulling(false)
					.build();
		unit(
				output,
				mesh,
				id,
				MeshPart.obj(mesh.groups[id], true, material).model(),
				new Matrix4f(pose),
				doubleSided ? RenderTypes.entityCutout(texture) : RenderTypes.entityCutoutCull(texture),
				1f
		);
	}

	private static void unit(
			ArrayList<Unit> output,
			HFRWavefrontObject mesh,
			int id,
			Model model,
			Matrix4f pose,
			RenderType type,
			float tint
	) {
		output.add(new Unit(mesh, id, model, pose, type, tint));
	}

	private record Draw(Unit[] units) implements SpecialModelRenderer<Void>, ItemVisuals.Factory<Void> {
		@Override
		public @Nullable Void extractArgument(ItemStack stack) {
			// The drawing depends only on units, never on the stack, so no argument is extracted.
			return null;
		}

		@Override
		public void submit(
				@Nullable Void argument,
				PoseStack pose,
				SubmitNodeCollector collector,
				int light,
				int overlay,
				boolean foil,
				int outline
		) {
			// Each unit is drawn under its own pose pushed onto the caller's stack and popped
			// afterwards, so unit poses never compound.
			for (Unit unit : units) {
				pose.pushPose();
				pose.mulPose(unit.pose());
				collector.submitCustomGeometry(pose, unit.type(), (matrix, buffer) ->
						unit.mesh().renderPart(matrix, buffer, light, -1, unit.id()));
				pose.popPose();
			}
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			for (Unit unit : units) {
				// The bounds array is read as min x, y, z at indices 0 to 2 and max at 3 to 5; the
				// loops visit all eight box corners and report each after applying the unit pose.
				float[] bounds = unit.mesh().boundsOfParts(new int[] { unit.id() });
				for (int x = 0; x < 2; x++)
					for (int y = 0; y < 2; y++)
						for (int z = 0; z < 2; z++)
							output.accept(unit.pose().transformPosition(new Vector3f(
									bounds[x * 3],
									bounds[y * 3 + 1],
									bounds[z * 3 + 2]
							)));
			}
		}

		@Override
		public ItemStackVisual createVisual(
				VisualizationContext context,
				@Nullable Void argument,
				ItemStack stack,
				ItemDisplayContext display,
				@Nullable ItemOwner owner
		) {
			return new Visual(context, units);
		}
	}

	/**
	 * Instanced counterpart of Draw.submit, holding parallel arrays indexed like units.
	 */
	private static final class Visual implements ItemStackVisual {
		private final Unit[] units;
		/**
		 * For each index, exactly one of ordinary and wheels is non-null, chosen by that unit's
		 * tint.
		 */
		private final TransformedInstance[] ordinary;
		private final SourceFloatTintInstance[] wheels;
		private final Matrix4f pose = new Matrix4f();

		private Visual(VisualizationContext context, Unit[] units) {
			this.units = units;
			ordinary = new TransformedInstance[units.length];
			wheels = new SourceFloatTintInstance[units.length];
			for (int i = 0; i < units.length; i++) {
				Unit unit = units[i];
				// Units with a tint other than 1, which units() creates only for flywheel
				// surfaces, get the tint-capable instance type.
				if (unit.tint() != 1f)
					wheels[i] = context.instancerProvider()
							.instancer(SourceFloatTintInstance.TYPE, unit.model())
							.createInstance();
				else
					ordinary[i] = context.instancerProvider()
							.instancer(InstanceTypes.TRANSFORMED, unit.model())
							.createInstance();
			}
		}

		@Override
		public boolean update(ItemStack stack) {
			return true;
		}

		@Override
		public void beginFrame(Matrix4fc parent, int light, int overlay, float partial) {
			for (int i = 0; i < units.length; i++) {
				// pose is one scratch matrix reused for every unit, overwritten with parent times
				// the unit pose before each instance is updated.
				pose.set(parent).mul(units[i].pose());
				if (ordinary[i] != null) {
					ordinary[i].setVisible(true);
					ordinary[i].setTransform(pose).overlay(overlay).light(light).setChanged();
				} else {
					SourceFloatTintInstance wheel = wheels[i];
					float tint = units[i].tint();
					wheel.setVisible(true);
					// Wheel instances take the gray tint as RGB with full alpha, and get light but
					// no overlay.
					wheel.setTransform(pose).light(light).color(tint, tint, tint, 1f);
					wheel.setChanged();
				}
			}
		}

		@Override
		public void hide() {
			// Both hide() and delete() skip the null slot of each pair.
			for (TransformedInstance instance : ordinary)
				if (instance != null)
					instance.setVisible(false);
			for (SourceFloatTintInstance instance : wheels)
				if (instance != null)
					instance.setVisible(false);
		}

		@Override
		public void delete() {
			for (TransformedInstance instance : ordinary)
				if (instance != null)
					instance.delete();
			for (SourceFloatTintInstance instance : wheels)
				if (instance != null)
					instance.delete();
		}
	}
}
