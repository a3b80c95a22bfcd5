/*
 * Item model for the AM rifle, decoded from JSON with a single "base" model identifier. Baking
 * loads a fresh AMRifleMeshes, hands it to the shared renderer, and wraps a Draw with the
 * display-context frames from AMRifleFrames. For every stack and context, argument() decides
 * whether the gun is drawn and whether the local player's hand pass is live. Draw then sends live
 * first-person stacks to the immediate renderer, while Visual draws the other drawn stacks as
 * instanced parts. Both paths build their geometry with AMRifleFrames.common and
 * AMRifleFrames.part.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.HandPass;
import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.items.weapon.sedna.AkimboGhost;
import com.cytavo.client.AMRifleClientState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public record AMRifleItemModel(Identifier base) implements ItemModel.Unbaked {
	public static final MapCodec<AMRifleItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(AMRifleItemModel::new,AMRifleItemModel::base);

	@Override public void resolveDependencies(ResolvableModel.Resolver resolver) { resolver.markDependency(base); }
	@Override public MapCodec<? extends ItemModel.Unbaked> type() { return MAP_CODEC; }

	@Override
	public ItemModel bake(ItemModel.BakingContext context,Matrix4fc transformation) {
		// Each bake makes a new mesh set and installs it into the shared renderer, so after a
		// resource reload both paths use the newly loaded meshes.
		AMRifleMeshes meshes = new AMRifleMeshes();
		AMRifleClient.RENDERER.install(meshes);
		return new DynamicSpecialWrapper<>(new Draw(meshes),AMRifleItemModel::argument,true,
				DynamicSpecialWrapper.properties(context,base),AMRifleFrames.local(),transformation);
	}

	public static Argument argument(ItemStack stack,ItemDisplayContext display,@Nullable ItemOwner owner) {
		boolean local = HandPass.local(display,owner);
		boolean left = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
		// The operators group as (mainArm == RIGHT) != left. For a local pass this means a
		// right-handed player draws every context except first-person left, and a left-handed
		// player draws only first-person left. Akimbo ghost stacks are never drawn.
		boolean drawn = !AkimboGhost.isGhost(stack)
				&& (!local || Minecraft.getInstance().player.getMainArm() == HumanoidArm.RIGHT != left);
		return new Argument(stack,display,local,drawn);
	}

	public record Argument(ItemStack stack,ItemDisplayContext display,boolean live,boolean drawn) {}

	private record Draw(AMRifleMeshes meshes) implements SpecialModelRenderer<Argument>,ItemVisuals.Factory<Argument> {
		@Override public Argument extractArgument(ItemStack stack) { return argument(stack,ItemDisplayContext.NONE,null); }
		@Override
		public void submit(@Nullable Argument argument,PoseStack pose,SubmitNodeCollector collector,int light,int overlay,boolean foil,int outline) {
			// Undrawn arguments emit nothing.
			if (!argument.drawn()) return;
			// In first person a live hand pass gets the animated render, and a non-live one gets
			// the static rest pose. All other contexts use the common weapon pose with a final
			// argument of 0.
			if (argument.display().firstPerson()) {
				boolean left = argument.display() == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
				if (argument.live()) AMRifleClient.RENDERER.submitFirstPerson(argument.stack(),pose,collector,light,left);
				else AMRifleClient.RENDERER.submitRest(argument.stack(),pose,collector,light,left);
			} else AMRifleClient.RENDERER.common(argument.stack(),pose,collector,light,AMRifleRenderer.partial(),0);
		}
		@Override
		public void getExtents(Consumer<Vector3fc> extents) {
			// Reports the eight corners of each part's box after its placement with fan angle 0
			// and grip offset 0, so the reported extents contain every part in its resting
			// position.
			for (int i = 0; i < AMRifleMeshes.NAMES.length; i++) {
				float[] bounds = meshes.meshes[i].boundsOfParts(new int[]{meshes.ids[i]});
				Matrix4f matrix = AMRifleFrames.part(AMRifleFrames.common(new Matrix4f()),i,0,0);
				// bounds holds min X, Y, Z at indices 0 to 2 and max at 3 to 5. Because the fan
				// spins about Z, the largest distance of its four XY corners from the axis becomes
				// a square half-width. For example, X from -1 to 2 and Y from -1 to 1 gives a
				// radius of sqrt(4 + 1) ≈ 2.236.
				if (i == 1) { // The fan is animated; reserve the full rotational envelope.
					float radius = 0;
					for (int mask = 0; mask < 4; mask++) {
						float x = bounds[(mask & 1) == 0 ? 0 : 3];
						float z = bounds[(mask & 2) == 0 ? 1 : 4];
						radius = Math.max(radius,(float)Math.sqrt(x * x + z * z));
					}
					bounds = new float[]{-radius,-radius,bounds[2],radius,radius,bounds[5]};
				}
				// Bit 0 of mask picks min or max X, bit 1 picks Y and bit 2 picks Z, covering all
				// eight box corners.
				for (int mask = 0; mask < 8; mask++)
					extents.accept(matrix.transformPosition(new Vector3f(
							bounds[(mask & 1) == 0 ? 0 : 3],
							bounds[(mask & 2) == 0 ? 1 : 4],
							bounds[(mask & 4) == 0 ? 2 : 5])));
			}
		}
		@Override public ItemStackVisual createVisual(VisualizationContext context,@Nullable Argument argument,ItemStack stack,ItemDisplayContext display,@Nullable ItemOwner owner) {
			return new Visual(context,meshes,stack,display,argument.live(),argument.drawn());
		}
	}

	private static final class Visual extends HbmItemVisual {
		private final TransformedInstance[] parts;
		private final ItemDisplayContext display;
		private final boolean drawn;
		private ItemStack stack;

		Visual(VisualizationContext context,AMRifleMeshes meshes,ItemStack stack,ItemDisplayContext display,boolean live,boolean drawn) {
			super(context);
			this.stack = stack;
			this.display = display;
			this.drawn = drawn;
			// Instances are created only for non-live, drawn stacks. Live and undrawn stacks get
			// an empty array, so frame() does nothing for them.
			parts = new TransformedInstance[!live && drawn ? AMRifleMeshes.NAMES.length : 0];
			for (int i = 0; i < parts.length; i++) parts[i] = transformed(meshes.models[i]);
		}
		/**
		 * Keeps the latest stack so frame() reads the current fan angle and part visibility.
		 */
		@Override public boolean update(ItemStack stack) { this.stack = stack; return true; }
		@Override protected void frame(Matrix4fc pose,int light,int overlay,float partialTick) {
			if (!drawn || parts.length == 0) return;
			boolean left = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
			// Each part's matrix starts from a copy of this one, so the shared frame is not
			// changed between parts.
			Matrix4f common = display.firstPerson() ? AMRifleFrames.rest(new Matrix4f(pose),left) : AMRifleFrames.common(new Matrix4f(pose));
			float fan = AMRifleClientState.state(stack).angle(partialTick);
			for (int i = 0; i < parts.length; i++) {
				TransformedInstance instance = parts[i];
				// Hidden parts are switched off rather than skipped, so an instance shown in an
				// earlier frame does not stay visible.
				if (!AMRifleRenderer.visible(stack,i)) { instance.setVisible(false); continue; }
				Matrix4f f = AMRifleFrames.part(new Matrix4f(common),i,fan,0);
				// Mirrors X after the part transform, so the left-hand first-person rifle is the
				// right-hand one reflected.
				if (display.firstPerson() && left) f.scale(-1,1,1);
				// -1 is 0xFFFFFFFF, meaning all colour channels are at full value.
				write(instance,f,-1,light,OverlayTexture.NO_OVERLAY);
				instance.setVisible(true);
			}
		}
	}
}
