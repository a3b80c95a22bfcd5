/*
 * Replaces the hazard diamond's single-glyph number labels with multi-digit numbers drawn from a
 * separate number texture. A static hook builds a number mesh part from the shadowed PART and
 * MATERIAL. The constructor hook allocates three digit rows per label. The cancelled update
 * redraws the background and symbol through the original write and draws health, flame and
 * reactivity as rows of digit instances, each row resized to the number's length. The hide and
 * delete hooks extend the visual's lifecycle to these extra instances.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.render.flywheel.HazardDiamondVisual;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.inventory.fluid.HazardSymbol;
import com.cytavo.client.render.CursedHazardDiamond;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.UvTransformedInstance;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.visual.AbstractVisual;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HazardDiamondVisual.class)
public abstract class MixinHazardDiamondVisual extends AbstractVisual {
	protected MixinHazardDiamondVisual(VisualizationContext ctx, Level level, float partialTick) { super(ctx, level, partialTick); }
	@Shadow
	@Final
	private static MeshPart PART; // part
	@Shadow
	@Final
	private static Material MATERIAL; // material
	@Shadow
	@Final
	private UvTransformedInstance[][] labels;
	@Shadow
	@Final
	private Matrix4f[] lastPoses;
	@Shadow
	@Final
	private int[] lastHealth;
	@Shadow
	@Final
	private int[] lastFlame;
	@Shadow
	@Final
	private int[] lastReact;
	@Shadow
	@Final
	private HazardSymbol[] lastSymbols;
	@Shadow
	@Final
	private boolean[] visible;
	/**
	 * It shares the diamond's mesh but samples CursedHazardDiamond.NUMBERS, and it is built once
	 * per class.
	 */
	@Unique
	private static MeshPart cytavo$numberPart; // number part
	/**
	 * Indexed label * 3 + row, where rows 0 to 2 hold health, flame and reactivity. An entry stays
	 * null until it is first drawn, then holds one instance per digit.
	 */
	@Unique
	private UvTransformedInstance[][] cytavo$digits; // keep track of multi-digit instances
	@Shadow
	private void write(int label, UvTransformedInstance instance, Matrix4fc pose, float x, float y, float z, float sx, float sy, float u1, float u2, float v1, float v2) {
		throw new AssertionError();
	}
	/**
	 * TAIL of the static initializer runs after PART and MATERIAL are assigned, which the builder
	 * reads.
	 */
	@Inject(method = "<clinit>",at = @At("TAIL"))
	private static void cytavo$numberModel(CallbackInfo ci) {
		cytavo$numberPart = PART.withMaterial(
				SimpleMaterial.builderOf(MATERIAL)
						.texture(CursedHazardDiamond.NUMBERS)
						.build()
		);
	}
	@Inject(method = "<init>",at = @At("TAIL"))
	private void cytavo$digitStorage(VisualizationContext ctx, Level level, BlockPos pos, int numLabels, CallbackInfo ci) {
		// Only the outer array is made here; cytavo$number creates each row lazily.
		cytavo$digits = new UvTransformedInstance[numLabels * 3][];
	}
	@Inject(method = "update",at = @At("HEAD"),cancellable = true)
	private void cytavo$multiDigit(
			int label,
			Matrix4fc pose,
			int roundedHealth,
			int roundedFlame,
			int roundedReact,
			HazardSymbol symbol,
			CallbackInfo ci
	) {
		// The original update never runs, so the cache check, cache refresh and all drawing happen
		// below.
		ci.cancel();

		// Skips all work while the label is visible with unchanged values, symbol and pose. Any
		// single change redraws the whole label.
		if (visible[label]
				&& lastHealth[label] == roundedHealth
				&& lastFlame[label] == roundedFlame
				&& lastReact[label] == roundedReact
				&& lastSymbols[label] == symbol
				&& lastPoses[label].equals(pose))
			return;

		visible[label] = true;
		lastHealth[label] = roundedHealth;
		lastFlame[label] = roundedFlame;
		lastReact[label] = roundedReact;
		lastSymbols[label] = symbol;
		// set copies the matrix values, so the cache does not alias the caller's pose.
		lastPoses[label].set(pose);

		UvTransformedInstance[] labels = this.labels[label];
		float U = 1.0f / 256f;
		// margin is one of the 139 texture pixels that the background cell spans (5 to 144 across,
		// 45 to 184 down). At scale .5 the background is 69.5 margins in half-size.
		float margin = 1.0f / 139f;

		// Background
		write(0,labels[0],pose,0,0,0,.5f,.5f,					5*U,				144*U,	45*U,		184*U);
		// Slots 1 to 3 stay hidden; digits are drawn through cytavo$digits instead.
		labels[1].setVisible(false);
		labels[2].setVisible(false);
		labels[3].setVisible(false);


		// Numbers
		cytavo$number(label*3+0,pose,roundedHealth,0,						33*margin);
		cytavo$number(label*3+1,pose,roundedFlame, 33*margin,				0);
		cytavo$number(label*3+2,pose,roundedReact, 0,						-33*margin);

		// Symbol
		if (symbol == HazardSymbol.NONE) {
			labels[4].setVisible(false);
		} else {
			// The scale is half the symbol's 59-pixel cell measured in margins, matching the
			// background, whose 139 pixels give 0.5.
			float s = 29.5f * margin;
			write(4,labels[4],pose, 0.002f,-33*margin,                         					0,    s,s, 					symbol.cellX*U, 				(symbol.cellX+59)*U,	 symbol.cellY*U,	 (symbol.cellY+59)*U);
		}
	}

	@Unique
	private void cytavo$number(int row,Matrix4fc pose,int number,float y,float z) {
		// A negative number gives zero digits, which empties the row and deletes its instances.
		int digits = number < 0 ? 0 : CursedHazardDiamond.length(number);
		UvTransformedInstance[] instances = cytavo$digits[row];
		// The row is rebuilt only when the digit count changes; otherwise the existing instances
		// are rewritten in place.
		if (instances == null || instances.length != digits) {
			UvTransformedInstance[] resized = instances == null
					? new UvTransformedInstance[digits] : Arrays.copyOf(instances,digits);
			// Arrays.copyOf has already cut the surplus from resized, so those instances are
			// deleted here. Shrinking from 3 to 1 deletes indices 1 and 2 and keeps index 0.
			if (instances != null)
				for (int i = digits; i < instances.length; i++) instances[i].delete();
			// Growing keeps the copied instances and creates only the missing ones from the number
			// mesh: going from 1 to 3 creates indices 1 and 2.
			int old = instances == null ? 0 : Math.min(instances.length,digits);
			for (int i = old; i < digits; i++)
				resized[i] = instancerProvider().instancer(InstanceTypes.UV_TRANSFORMED,cytavo$numberPart.model()).createInstance();
			cytavo$digits[row] = instances = resized;
		}
		for (int i = 0; i < digits; i++) {
			UvTransformedInstance digit = instances[i];
			int tile = CursedHazardDiamond.digit(number,i);
			// 0.015625 is 1/64. Each tile steps 5 pixels across a 64-pixel-wide texture and the
			// glyph uses 4 of them, with v from 0 to 5/64. Tile 3, for example, spans u 15/64 to
			// 19/64.
			int u = tile * 5;
			write(1,digit,pose, 0.002f,y,z + CursedHazardDiamond.offset(digits,i), .10071943f,.08057554f,					u*0.015625f, 				(u+4)*0.015625f, 0, 5.0f/64.0f);
			// Each digit is tinted opaque black and flagged as changed after write.
			digit.colorArgb(0xFF000000).setChanged();
		}
	}

	/**
	 * Digit instances are only hidden, not deleted, so a later update can reuse them.
	 */
	@Inject(method = "hide(I)V",at = @At("TAIL"))
	private void cytavo$hideDigits(int label,CallbackInfo ci) {
		for(int row = 0; row < 3; row++) {
			UvTransformedInstance[] instances = cytavo$digits[label * 3 + row];
			if (instances != null) for (UvTransformedInstance instance : instances) instance.setVisible(false);
		}
	}

	/**
	 * Runs at HEAD, so the digit instances are released before the visual's own deletion. Rows
	 * that were never drawn stay null and are skipped.
	 */
	@Inject(method = "_delete",at = @At("HEAD"))
	private void cytavo$deleteDigits(CallbackInfo ci) {
		for (UvTransformedInstance[] instances : cytavo$digits)
			if (instances != null) for (UvTransformedInstance instance : instances) instance.delete();
	}
}
