/*
 * Builds the placement matrices for the AM rifle model: a fixed transform for each item display
 * context, the shared weapon-space offset, the first-person rest pose, and an extra transform for
 * each of the seven mesh parts. The private helpers stack into one another, so third() feeds
 * forge(), and thirdSetup() or entitySetup() is applied last. JOML's translate, rotate, scale and
 * mul change the matrix they are called on and return it. Callers must therefore pass a fresh or
 * copied Matrix4f whenever the input has to stay untouched.
 */
package com.cytavo.client.render;

import com.hbm.render.item.weapon.sedna.WeaponItemRenderer;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;

public final class AMRifleFrames {
	private AMRifleFrames() {}

	private static float radians(double x) {
		return (float)Math.toRadians(x);
	}
	/**
	 * Shared base for the hand and head poses. When mirror is true, s becomes -1, which negates
	 * both rotation angles and the final X offset, so the left-hand pose is the right-hand pose
	 * reflected across X.
	 */
	private static Matrix4f forge(Matrix4f f, boolean mirror) {
		float s = mirror ? -1 : 1;
		return f
				.translate(0,-0.3F,0)
				.scale(1.5F)
				.rotateY(radians(50 * s))
				.rotateZ(radians(335 * s))
				.translate(-0.9375F * s,-0.0625F,0);
	}
	/**
	 * Third-person hand pose before forge(). The starting X is 0.4375 for the right hand and
	 * 0.5625 for the left; these sum to 1, placing the two hands symmetrically about the block
	 * centre 0.5.
	 */
	private static Matrix4f third(boolean mirror) {
		float s = mirror ? -1 : 1;
		Matrix4f f = new Matrix4f()
				.translation(!mirror ? 0.4375F : 0.5625F,0.375F,1.125F)
				.rotateY(radians(180))
				.rotateX(radians(90))
				.translate(0.1875F * s,0.625F,-0.125F)
				.scale(0.375F)
				.rotateZ(radians(60 * s))
				.rotateX(radians(-90))
				.rotateZ(radians(20 * s));
		return forge(f,mirror);
	}
	private static Matrix4f thirdSetup(Matrix4f f) {
		return f
				.scale(0.125F)
				.rotateZ(radians(15))
				.rotateY(radians(12.5))
				.rotateX(radians(15))
				.translate(3.5F,0,0)
				.scale(1.25F)
				.translate(0,0,4);
	}
	private static Matrix4f entitySetup(Matrix4f f) {
		return f
				.scale(0.125F)
				.rotateY(radians(-90));
	}
	/** Display transforms for each item display context. */
	public static Map<ItemDisplayContext, Matrix4f> local() {
		// Entries are filled in a fixed order because ON_SHELF reads the FIXED entry below, so
		// FIXED must already be present.
		EnumMap<ItemDisplayContext, Matrix4f> f = new EnumMap<>(ItemDisplayContext.class);
		f.put(ItemDisplayContext.NONE,new Matrix4f());
		f.put(ItemDisplayContext.GUI,new Matrix4f()
				.translation(0.5F,0.375F,0)
				.rotateX(radians(30))
				.rotateY(radians(225))
				.scale(0.0625F)
				.scale(-1,-1,-1)
				.rotateY(radians(-45))
				.rotateX(radians(30))
				.translate(-8,-10,0)
				.scale(1,1,-1)
				.translate(8,8,0)
				.rotateZ(radians(225))
				.rotateY(radians(90))
				.scale(1.03125F)
				.rotateX(radians(25))
				.rotateY(radians(45))
				.translate(0.75F,0,0));
		f.put(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,thirdSetup(third(false)));
		f.put(ItemDisplayContext.THIRD_PERSON_LEFT_HAND,thirdSetup(third(true)));
		f.put(ItemDisplayContext.HEAD,thirdSetup(forge(new Matrix4f()
				.translation(0.5F,0.5F,0.5F)
				.scale(1.6F,-1.6F,-1.6F)
				.rotateY(radians(180))
				.translate(0,0.25F,0),false)));
		f.put(ItemDisplayContext.GROUND,entitySetup(new Matrix4f()
				.translation(0.5F,0.25F,0.5F)
				.scale(0.5F)));
		f.put(ItemDisplayContext.FIXED,entitySetup(new Matrix4f()
				.translation(0.5F,0.34F,0.53125F)
				.rotateY(radians(180))));
		// mul uses FIXED as the right-hand operand, so the shelf pose is a doubled, re-centred
		// pose wrapped around the FIXED pose, and the FIXED matrix itself stays unchanged.
		f.put(ItemDisplayContext.ON_SHELF,new Matrix4f()
				.translation(0.5F,0.5F,0.5F)
				.rotateY(radians(180))
				.scale(2)
				.translate(-0.5F,-0.5F,-0.5F)
				.mul(f.get(ItemDisplayContext.FIXED)));
		// First-person contexts get identity here; their placement is applied later through rest()
		// or the renderer.
		f.put(ItemDisplayContext.FIRST_PERSON_LEFT_HAND,new Matrix4f());
		f.put(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,new Matrix4f());
		// The returned map is unmodifiable, so callers cannot add or replace contexts.
		return Map.copyOf(f);
	}

	/** Common weapon-space translation. */
	public static Matrix4f common(Matrix4f f) {
		return f.translate(0,0.5F,-1.5F);
	}
	/** Rest frame followed by the common translation. */
	public static Matrix4f rest(Matrix4f f,boolean leftFirstPerson) {
		// common() runs after scale(0.3125), so its offsets are in scaled units; for example, the
		// -1.5 Z becomes -0.46875 in the rest frame's units.
		return common(WeaponItemRenderer.restFrame(f,leftFirstPerson)
				.translate(0,0,0.875F)
				.translate(-1.2F,-1.2F,2)
				.scale(0.3125F));
	}
	/** Per-part transform in common weapon space. */
	public static Matrix4f part(Matrix4f f,int partIndex,float fanAngle,float gripOffset) {
		// Indices follow AMRifleMeshes.NAMES. Only index 1 uses fanAngle and only index 4 uses
		// gripOffset; any index outside 0 to 6 throws.
		return switch (partIndex) {
			case 0,3,5 -> f;
			case 1 -> f.rotateZ(radians(fanAngle));
			case 2 -> f.translate(0,-0.85F,-1.25F).rotateY(radians(90)).scale(0.75F);
			case 4 -> f.translate(0,0,gripOffset);
			case 6 -> f.translate(0,-0.5F,1.5F);
			default -> throw new IllegalArgumentException("Unknown AM rifle part " + partIndex);
		};
	}
}
