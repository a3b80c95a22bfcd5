/*
 * Item model for six shield kinds, decoded from JSON that holds only a "base" model identifier;
 * the kind comes from whichever per-kind codec read it. Baking loads the base and "_blocking"
 * models and wraps one shared Draw in two DynamicSpecialWrappers, choosing the raised one on every
 * update while the owner is using this exact stack. Draw renders the kind's mesh with the stack's
 * skin texture and also serves as the Flywheel factory. Its Visual holds one transformed instance
 * per skin model and reports when the stack's skin no longer matches.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.HandPass;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.cytavo.items.weapon.CursedShieldKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import java.util.EnumMap;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public record CursedShieldModel(Identifier base, CursedShieldKind kind) implements ItemModel.Unbaked {
	public static final MapCodec<CursedShieldModel> STEEL = codec(CursedShieldKind.STEEL);
	public static final MapCodec<CursedShieldModel> TITANIUM = codec(CursedShieldKind.TITANIUM);
	public static final MapCodec<CursedShieldModel> ELEC = codec(CursedShieldKind.ELEC);
	public static final MapCodec<CursedShieldModel> PU238 = codec(CursedShieldKind.PU238);
	public static final MapCodec<CursedShieldModel> FISSITE = codec(CursedShieldKind.FISSITE);
	public static final MapCodec<CursedShieldModel> MYSTICITE = codec(CursedShieldKind.MYSTICITE);

	/**
	 * Decoding pairs the "base" identifier with the fixed kind, and encoding writes only base
	 * back, so the kind survives a round trip only through the codec that matches it.
	 */
	private static MapCodec<CursedShieldModel> codec(CursedShieldKind kind) {
		return Identifier.CODEC.fieldOf("base").xmap(base -> new CursedShieldModel(base, kind), CursedShieldModel::base);
	}

	@Override
	public MapCodec<CursedShieldModel> type() {
		// Returning the codec that matches kind keeps re-encoding on the right codec, and the
		// switch expression must cover every enum constant, so adding a kind without a branch
		// fails to compile.
		return switch (kind) {
			case STEEL -> STEEL;
			case TITANIUM -> TITANIUM;
			case ELEC -> ELEC;
			case PU238 -> PU238;
			case FISSITE -> FISSITE;
			case MYSTICITE -> MYSTICITE;
		};
	}

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// Both identifiers are marked as dependencies because bake reads render properties from
		// each of them.
		resolver.markDependency(base());
		// For example, base "cytavo:item/shield" marks "cytavo:item/shield_blocking" as well,
		// since withSuffix appends to the path.
		resolver.markDependency(base().withSuffix("_blocking"));
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		ModelRenderProperties normal = DynamicSpecialWrapper.properties(context, base());
		ModelRenderProperties blocking = DynamicSpecialWrapper.properties(context, base().withSuffix("_blocking"));
		// Every display context gets its own matrix with the same scale (1, -1, -1), which negates
		// Y and Z and equals a 180° turn about the X axis.
		EnumMap<ItemDisplayContext, Matrix4f> poses = new EnumMap<>(ItemDisplayContext.class);
		for (ItemDisplayContext display : ItemDisplayContext.values())
			poses.put(display, new Matrix4f().scaling(1, -1, -1));

		// Both wrappers share this Draw and the extractor, and differ only in the render
		// properties they carry.
		Draw draw = new Draw(kind);
		// The argument is built from the real stack, display and owner here, which is why
		// Draw.extractArgument refuses to work without them.
		DynamicSpecialWrapper.ArgumentExtractor<Argument> extract = (stack, display, owner) -> new Argument(ShieldTextures.of(stack, kind), blocking(stack, display, owner));
		DynamicSpecialWrapper<Argument> resting = new DynamicSpecialWrapper<>(draw, extract, true, normal, poses, transform);
		DynamicSpecialWrapper<Argument> raised = new DynamicSpecialWrapper<>(draw, extract, true, blocking, poses, transform);
		// Blocking is evaluated again on each update call to choose the wrapper, and the extractor
		// computes it once more for the argument.
		return (output, stack, resolver, display, level, owner, seed) -> (blocking(stack, display, owner) ? raised : resting).update(output, stack, resolver, display, level, owner, seed);
	}

	/**
	 * A null owner or one that is not a LivingEntity gives false through the instanceof test. The
	 * stack must be the same instance the entity is using, not merely an equal one. First-person
	 * displays also require HandPass.local to hold.
	 */
	private static boolean blocking(ItemStack stack, ItemDisplayContext display, @Nullable ItemOwner owner) {
		return (!display.firstPerson() || HandPass.local(display, owner)) && owner instanceof LivingEntity living && living.isUsingItem() && living.getUseItem() == stack;
	}

	public record Argument(ShieldTextures.Skin skin, boolean blocking) {
	}

	private record Draw(
			CursedShieldKind kind
	) implements SpecialModelRenderer<Argument>, ItemVisuals.Factory<Argument> {
		@Override
		public @Nullable Argument extractArgument(ItemStack stack) {
			// Arguments come only from the wrapper's extractor, which has the owner that blocking
			// needs.
			throw new UnsupportedOperationException("Shield arguments require the actual item host");
		}

		@Override
		public void submit(Argument argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outline) {
			// The texture comes from the stack's skin and the mesh from the kind; light is
			// forwarded and -1 is passed as the colour argument.
			collector.submitCustomGeometry(pose, RenderTypes.entityCutoutCull(argument.skin.texture), (matrix, buffer) ->
					ShieldMeshes.mesh(kind).render(matrix, buffer, light, -1));
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			// The box holds two corners as six floats, min xyz at 0..2 and max xyz at 3..5. The
			// loops emit all eight corners; for example, x=1, y=0, z=1 gives (box[3], box[1],
			// box[5]).
			float[] box = ShieldMeshes.mesh(kind).getExtents();
			for (int x = 0; x < 2; x++)
				for (int y = 0; y < 2; y++)
					for (int z = 0; z < 2; z++)
						output.accept(new Vector3f(box[x * 3], box[y * 3 + 1], box[z * 3 + 2]));
		}

		@Override
		public ItemStackVisual createVisual(VisualizationContext context, Argument argument, ItemStack stack, ItemDisplayContext display, @Nullable ItemOwner owner) {
			// Only the skin from the argument is used; the blocking flag does not reach the
			// visual.
			return new Visual(context, argument.skin, kind);
		}
	}

	/**
	 * Owns the Flywheel instances it creates, one per model of the current skin, and keeps the
	 * skin so update can detect a change.
	 */
	private static final class Visual implements ItemStackVisual {
		private final VisualizationContext context;
		private final CursedShieldKind kind;
		private ShieldTextures.Skin skin;
		private TransformedInstance[] instances;

		private Visual(VisualizationContext context, ShieldTextures.Skin skin, CursedShieldKind kind) {
			this.context = context;
			this.kind = kind;
			create(skin);
		}

		/**
		 * The instance array length follows the skin's model count, so skins with several models
		 * get several instances sharing one transform.
		 */
		private void create(ShieldTextures.Skin skin) {
			this.skin = skin;
			Model[] models = skin.models();
			instances = new TransformedInstance[models.length];
			for (int i = 0; i < models.length; i++)
				instances[i] = context.instancerProvider().instancer(InstanceTypes.TRANSFORMED, models[i]).createInstance();
		}

		@Override
		public boolean update(ItemStack stack) {
			// This uses reference comparison: it returns true while the stack still resolves to
			// the same Skin object and false once it resolves to another.
			return ShieldTextures.of(stack, kind) == skin;
		}

		@Override
		public void beginFrame(Matrix4fc parent, int light, int overlay, float partial) {
			// Visibility is set again every frame because hide clears it, and setChanged marks the
			// new transform, overlay and light for upload.
			for (TransformedInstance instance : instances) {
				instance.setVisible(true);
				instance.setTransform(parent).overlay(overlay).light(light).setChanged();
			}
		}

		@Override
		public void hide() {
			for (TransformedInstance instance : instances) instance.setVisible(false);
		}

		@Override
		public void delete() {
			// The instances are released here, and the visual must not receive more frames after
			// this.
			for (TransformedInstance instance : instances) instance.delete();
		}
	}
}
