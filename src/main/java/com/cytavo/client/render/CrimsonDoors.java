/*
 * Defines the small and large crimson door variants. Each Crimson builds its DoorType in its
 * constructor from its footprint, collision boxes, sounds and a render definition. That
 * definition's motion, mesh and animation clips depend on the variant's size and tick count. of()
 * maps a DoorType back to its variant by identity.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.door.DoorCollisionShapes;
import com.hbm.blockentity.door.DoorSounds;
import com.hbm.blockentity.door.DoorType;
import com.hbm.client.render.DoorAnimations;
import com.hbm.client.render.DoorRenderDefinition;
import com.hbm.client.render.DoorTextures;
import com.hbm.render.anim.AnimationSequence;
import com.hbm.render.anim.BusAnimation;
import com.hbm.render.anim.BusAnimationKeyframe;
import com.cytavo.sound.CursedSounds;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Crimson-specific footprint plus mesh/UV contract hosted by a generic {@link DoorType}. */
public final class CrimsonDoors {
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/decoration/doors/crimdoorlarge/texture.png");

	public final static class Crimson {
		public final DoorType kind;
		public final boolean large;
		public final float closeShakeIntensity, shakeRange, clip, leftTravel, rightTravel;
		private Crimson(
			boolean large,float shake,float range,int ticks,int side,int overhang,float clip,float travel,float centerOffset
		) {
			this.large = large;
			closeShakeIntensity = shake;
			shakeRange = range;
			this.clip = clip;
			leftTravel = travel;
			rightTravel = centerOffset;
			kind = DoorType
				.builder(ticks)
				.footprint(2,0,0,0,side,side)
				.row(0,0,0,-overhang,3,2)
				.row(0,0,0,overhang,3,2)
				.bounds(
					DoorCollisionShapes.DEFAULT
						.open(DoorCollisionShapes.Cell.z(side),DoorCollisionShapes.Box.box(7/16.0,0,0,1,1,1))
						.open(DoorCollisionShapes.Cell.z(-side),DoorCollisionShapes.Box.box(0,0,0,9/16.0,1,1))
						.open(DoorCollisionShapes.Cell.y(2),DoorCollisionShapes.Box.box(0,11/16.0,0,1,1,1))
				)
				.sounds(() -> DoorSounds
					.of(null,CursedSounds.OPEN_START,CursedSounds.OPEN_END)
					.withCloseLoop(CursedSounds.CLOSE_START)
					.withCloseEnd(CursedSounds.CLOSE_END))
				.look(door -> DoorRenderDefinition
					.builder()
					.motion(CrimsonDoorRenderer.of(this))
					.clips(DoorAnimations.of(
						() -> new BusAnimation().addBus("DOOR",new AnimationSequence()
							.jump(0,0,0)
							.to(0,1,0,50*ticks,BusAnimationKeyframe.IType.SIN_FULL)),
						() -> new BusAnimation().addBus("DOOR",new AnimationSequence()
							.jump(0,1,0)
							.to(0,0,0,50*ticks,BusAnimationKeyframe.IType.SIN_UP))
					))
					.model(() -> CrimsonDoorMeshes.mesh(large))
					.staticParts(new String[]{"Track","OuterFrame","InnerFrame"})
					.movingParts(new String[]{"DoorLeft","DoorRight"})
					.externalParts(new String[]{"Light"})
					.skins(DoorTextures.fixed(TEXTURE))
					.build(door))
				.build();
		}
	}

	/**
	 * Small: 40 ticks, side 1, overhang 2, clip 1.499, leaves sliding 1.4375 and -0.4375. Large:
	 * 54 ticks, side 3, overhang 4, clip 3.499, leaves sliding 3.0 and -3.0.
	 */
	public static final Crimson SMALL = new Crimson(false,0.2f,20f,40,1,2,1499/1000f,1.4375f,-0.4375f);
	public static final Crimson LARGE = new Crimson(true,0.4f,30f,54,3,4,3499/1000f,3.0f,-3.0f);

	private CrimsonDoors() { }

	public static CrimsonDoors.@Nullable Crimson of(DoorType kind) {
		// Compares by reference, so any DoorType not built here yields null.
		return kind == SMALL.kind ? SMALL : kind == LARGE.kind ? LARGE : null;
	}
}
